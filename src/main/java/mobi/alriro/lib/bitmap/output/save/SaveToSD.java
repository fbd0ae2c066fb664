/*
 * Resolves the folder on the caller's thread, then on a new thread names the file, creates the
 * folder if needed and compresses at quality 100. Success or any Exception is posted to the main
 * looper as one callback. An Error such as OutOfMemoryError reaches neither callback.
 */
package mobi.alriro.lib.bitmap.output.save;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a bitmap to an image file on external storage.
 */
public class SaveToSD {

    /**
     * Compresses the bitmap into a new file "image_&lt;time&gt;" in the folder, off the main thread,
     * then tells the listener on the main thread.
     */
    public static void saveImage(Context context, final Bitmap bitmap, SaveDIR dir,
                                 final Bitmap.CompressFormat format, final SaveDoneListener listener) {
        final File folder = dir.getFolder(context);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The name is stamped to the millisecond with Locale.US, so the digits stay
                    // ASCII on any device; a second save in the same millisecond opens the same
                    // file and replaces it.
                    final File file = new File(folder, "image_" + new SimpleDateFormat(
                            "yyyy_MM_dd_HH_mm_ss_SSS", Locale.US).format(new Date()) + extension(format));
                    // isDirectory is checked first because mkdirs returns false when the folder
                    // already exists.
                    if (!folder.isDirectory() && !folder.mkdirs()) {
                        throw new IOException("Cannot create " + folder);
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // compress reports failure by returning false; throwing turns that into
                        // the same error callback.
                        if (!bitmap.compress(format, 100, out)) {
                            throw new IOException("Cannot compress the image");
                        }
                    } finally {
                        // Closing in finally releases the file even when compress fails, though a
                        // partly written file stays on disk.
                        out.close();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSaveDone(file.getPath(), Uri.fromFile(file));
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSavingException(e);
                        }
                    });
                }
            }
        }).start();
    }

    private static String extension(Bitmap.CompressFormat format) {
        if (format == Bitmap.CompressFormat.PNG) {
            return ".png";
        }
        // Any format other than PNG or JPEG gets ".webp".
        return format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
    }
}
