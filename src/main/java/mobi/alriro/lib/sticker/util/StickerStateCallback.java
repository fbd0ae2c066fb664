package mobi.alriro.lib.sticker.util;

import mobi.alriro.lib.sticker.core.Sticker;

/**
 * What a sticker canvas reports about touches on its stickers.
 */
public interface StickerStateCallback {

    /** A down landed on this sticker, which is now the current one. */
    void stickerSelected(Sticker seletedItem);

    /** A down landed on the delete handle of the current sticker. */
    void editButtonClicked();

    /** A down landed on no sticker. */
    void noStickerSelected();

    /** A second down on the current sticker within the double-tap time. */
    void onDoubleClicked();

    /** A down landed on this sticker; called before stickerSelected. */
    void onImageDown(Sticker downItem);
}
