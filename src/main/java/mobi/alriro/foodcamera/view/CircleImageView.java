/*
 * Draws the bitmap through a shader so only a circle of it shows. Each onDraw computes a
 * centre-crop scale and offset into the reused matrix, attaches it to a new BitmapShader, and
 * paints a circle on the view's shorter side. Drawables that are not bitmaps fall back to normal
 * ImageView drawing.
 */
package mobi.alriro.foodcamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its bitmap cropped to the largest centred circle (the bitmap scaled to
 * fill it, keeping its proportions).
 */
public class CircleImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            // Other drawables, or none at all, draw as a plain ImageView without the circle.
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        float width = getWidth();
        float height = getHeight();
        // The larger ratio makes the bitmap cover the whole view: a 200x100 bitmap in a 100x100
        // view gives max(0.5, 1) = 1, so it spans 200x100.
        float scale = Math.max(width / bitmap.getWidth(), height / bitmap.getHeight());
        matrix.setScale(scale, scale);
        // Centres the overflow: in that example x is (100 - 200) / 2 = -50 and y is 0.
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f,
                (height - bitmap.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // Padding and scaleType play no part; the circle's diameter is the view's shorter side.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
    }
}
