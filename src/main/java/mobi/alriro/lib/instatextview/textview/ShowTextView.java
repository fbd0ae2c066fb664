package mobi.alriro.lib.instatextview.textview;

import android.view.View;

import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.text.sticker.core.SmallTextSticker;
import mobi.alriro.lib.sticker.view.StickerCanvasView;

/**
 * Where the text editor's finished texts go: a sticker canvas, which gets each new text as a
 * SmallTextSticker and is shown again when editing ends.
 */
public class ShowTextView {

    private StickerCanvasView stickerCanvasView;

    public void setStickerCanvasView(StickerCanvasView stickerCanvasView) {
        this.stickerCanvasView = stickerCanvasView;
    }

    void addText(TextDrawer textDrawer) {
        if (stickerCanvasView != null) {
            stickerCanvasView.addSticker(new SmallTextSticker(textDrawer));
        }
    }

    void showCanvas() {
        if (stickerCanvasView != null) {
            stickerCanvasView.setVisibility(View.VISIBLE);
        }
    }
}
