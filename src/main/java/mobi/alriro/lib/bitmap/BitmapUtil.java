/*
 * Helps give back an ImageView's bitmap memory by detaching the drawable before recycling its
 * bitmap.
 */
package mobi.alriro.lib.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class BitmapUtil {

    /**
     * Clears the image view and recycles the bitmap it showed.
     */
    public static void RecycleImageView(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // Clearing first matters: a view that still draws a recycled bitmap throws.
        imageView.setImageBitmap(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                // Any other holder of this bitmap, such as a cache, is left with a recycled one.
                bitmap.recycle();
            }
        }
    }
}
