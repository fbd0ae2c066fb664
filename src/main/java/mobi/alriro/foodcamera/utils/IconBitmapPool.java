package mobi.alriro.foodcamera.utils;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The process-wide cache of gallery thumbnails, by image uri. GalleryMediaAdapter fills it; the
 * gallery screen clears it when it stops. Used on the main thread only.
 */
public class IconBitmapPool {

    private static final IconBitmapPool singleton = new IconBitmapPool();

    private final Map<Uri, Bitmap> bitmaps = new HashMap<>();

    public static IconBitmapPool getSingleton() {
        return singleton;
    }

    /**
     * True while the pool holds any thumbnail.
     */
    public boolean isCache() {
        return !bitmaps.isEmpty();
    }

    public Bitmap get(Uri uri) {
        return bitmaps.get(uri);
    }

    public void put(Uri uri, Bitmap bitmap) {
        bitmaps.put(uri, bitmap);
    }

    /**
     * Recycles and drops every thumbnail.
     */
    public void clear() {
        for (Bitmap bitmap : bitmaps.values()) {
            bitmap.recycle();
        }
        bitmaps.clear();
    }
}
