package mobi.alriro.lib.filter.listener;

import android.graphics.Bitmap;

/**
 * Receives the result of a filter pass on the main thread.
 */
public interface OnPostFilteredListener {

    /** @param bitmap the filtered picture, or null when there was none or filtering failed */
    void postFiltered(Bitmap bitmap);
}
