package mobi.alriro.lib.sticker.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's sticker canvas, as its layouts name it (layout_edit_view).
 */
public class MyStickerCanvasView extends StickerCanvasView {

    public MyStickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
