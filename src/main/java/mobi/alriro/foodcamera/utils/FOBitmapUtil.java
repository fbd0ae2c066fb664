/*
 * Forwards an ImageView to the bitmap library's BitmapUtil.RecycleImageView.
 */
package mobi.alriro.foodcamera.utils;

import android.widget.ImageView;

import mobi.alriro.lib.bitmap.BitmapUtil;

public class FOBitmapUtil {

    public static void recycleImageView(ImageView imageView) {
        BitmapUtil.RecycleImageView(imageView);
    }
}
