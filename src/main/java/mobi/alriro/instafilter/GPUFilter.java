package mobi.alriro.instafilter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.lib.filter.gpu.core.GPUImage;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.listener.OnPostFilteredListener;

/**
 * Filters bitmaps off the main thread, one at a time in the order asked, and hands each result to
 * its listener on the main thread. A null bitmap, or a pass that fails (out of memory, no GL), gives
 * null.
 */
public class GPUFilter {

    private static final String TAG = "GPUFilter";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** Filters {@code src} and recycles it when done. */
    public static void asyncFilterForFilter(Bitmap src, GPUImageFilter filter,
                                            OnPostFilteredListener listener) {
        filter(src, filter, listener, true);
    }

    /** Filters {@code src} and leaves it as it is. */
    public static void asyncFilterForFilterNotRecycle(Bitmap src, GPUImageFilter filter,
                                                      OnPostFilteredListener listener) {
        filter(src, filter, listener, false);
    }

    private static void filter(final Bitmap src, final GPUImageFilter filter,
                               final OnPostFilteredListener listener, final boolean recycleSource) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap result = null;
                if (src != null) {
                    try {
                        result = GPUImage.getBitmapWithFilterApplied(src, filter);
                    } catch (OutOfMemoryError | RuntimeException e) {
                        Log.w(TAG, "filtering failed", e);
                    }
                    if (recycleSource) {
                        src.recycle();
                    }
                }
                final Bitmap filtered = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.postFiltered(filtered);
                    }
                });
            }
        });
    }
}
