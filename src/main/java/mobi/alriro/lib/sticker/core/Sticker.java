package mobi.alriro.lib.sticker.core;

import android.graphics.Bitmap;

/**
 * An image that a sticker canvas places over the photo.
 */
public class Sticker {

    protected Bitmap bitmap;

    public Sticker(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
