/*
 * Call setData, and usually setOnBitmapCropListener, before execute. The background thread reads
 * the fields only when it runs. Each execute starts a new thread that reads the uri twice: once
 * for its bounds, then to decode at a power-of-two sample size. It then scales the result down to
 * the exact size and posts it to the main looper.
 */
package mobi.alriro.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

/**
 * Decodes the image at a file or content uri on a background thread so that its longer side is at
 * most the given size, and hands it to the listener on the main thread (null when it can't be
 * read).
 */
public class AsyncBitmapCrop23 {

    private Context context;
    private Uri uri;
    private int size;
    private OnBitmapCropListener listener;

    public void setData(Context context, Uri uri, int size) {
        this.context = context;
        this.uri = uri;
        this.size = size;
    }

    public void setOnBitmapCropListener(OnBitmapCropListener listener) {
        this.listener = listener;
    }

    public void execute() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read only when the result arrives; with none set, the
                        // bitmap is dropped without being recycled.
                        if (listener != null) {
                            listener.onBitmapCropFinish(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap decode() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass returns no pixels; it fills only outWidth and outHeight, which stay
            // non-positive for an unreadable stream and are caught just below.
            options.inJustDecodeBounds = true;
            decodeStream(options);
            int longer = Math.max(options.outWidth, options.outHeight);
            if (longer <= 0 || size <= 0) {
                return null;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Halves until one more halving would fall under size: longer 4000, size 300 gives 2,
            // 4, then 8 (500 wide); 16 would give 250, so it stops at 8.
            while (longer / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = decodeStream(options);
            if (bitmap == null) {
                return null;
            }
            int sampledLonger = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // Continuing the example, scale is 300 / 500 = 0.6, so 500x375 becomes 300x225;
            // Math.max keeps very thin images at least one pixel wide.
            if (sampledLonger > size) {
                float scale = size / (float) sampledLonger;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                // createScaledBitmap may hand back the same object, which must not be recycled.
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            return bitmap;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap decodeStream(BitmapFactory.Options options) throws Exception {
        // A new stream is opened for each pass because the bounds pass has already consumed the
        // first one.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
