package mobi.alriro.foodcamera.resources.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * A watermark picture kept in the app's assets.
 */
public class WatermarkRes {

    private final Context context;
    private final String imageFileName;

    public WatermarkRes(Context context, String imageFileName) {
        this.context = context;
        this.imageFileName = imageFileName;
    }

    /** The picture's path inside the assets. */
    public String getImageFileName() {
        return imageFileName;
    }

    /** The picture newly decoded from the assets, or null when it can't be read. */
    public Bitmap getLocalImageBitmap() {
        InputStream in = null;
        try {
            in = context.getAssets().open(imageFileName);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
