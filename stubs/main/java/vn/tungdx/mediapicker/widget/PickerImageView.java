/*
 * Stand-in for vn.tungdx.mediapicker.widget.PickerImageView (MediaPicker library, no registry
 * serves it): a thumbnail that shows whether it is picked with a tint and a frame. Its own
 * picked flag is kept apart from View's selected state, which a GridView sets on its own.
 */
package vn.tungdx.mediapicker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PickerImageView extends ImageView {

    private final Paint tint = new Paint();
    private final Paint frame = new Paint();
    private boolean picked;

    public PickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tint.setColor(Color.argb(96, 0, 0, 0));
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setPicked(boolean picked) {
        if (this.picked != picked) {
            this.picked = picked;
            invalidate();
        }
    }

    public boolean isPicked() {
        return picked;
    }

    /**
     * A thumbnail whose bitmap was recycled (the shared pool was cleared) draws nothing until it
     * is bound again.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && bitmap.isRecycled()) {
                return;
            }
        }
        super.onDraw(canvas);
        if (picked) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), tint);
            float half = frame.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, frame);
        }
    }
}
