package mobi.alriro.lib.instatextview.text.sticker.core;

import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.sticker.core.Sticker;

/**
 * A sticker whose image is a TextDrawer's label.
 */
public class SmallTextSticker extends Sticker {

    private final TextDrawer textDrawer;

    public SmallTextSticker(TextDrawer textDrawer) {
        super(textDrawer.createBitmap());
        this.textDrawer = textDrawer;
    }

    public TextDrawer getTextDrawer() {
        return textDrawer;
    }

    /** Redraws the image from the text drawer (after its text changed); the old image is recycled. */
    public void updateBitmap() {
        releaseImage();
        bitmap = textDrawer.createBitmap();
    }

    /** Recycles the image; the sticker draws nothing until updateBitmap. */
    public void releaseImage() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
