package mobi.alriro.foodcamera.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXUtil {

    /**
     * The bitmap as JPEG bytes (small enough for a WeChat thumbnail); recycles it when asked.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (recycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
