package mobi.alriro.lib.bitmap;

import android.graphics.Bitmap;

public interface OnBitmapCropListener {
    /**
     * Called on the main thread; bmp is null when the image could not be read.
     */
    void onBitmapCropFinish(Bitmap bmp);
}
