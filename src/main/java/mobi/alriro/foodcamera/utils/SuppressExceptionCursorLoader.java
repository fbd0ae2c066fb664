/*
 * Extends the support CursorLoader and overrides only the background load; the constructor hands
 * every query argument unchanged to the parent.
 */
package mobi.alriro.foodcamera.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/**
 * A CursorLoader whose query, when it throws, loads null instead.
 */
public class SuppressExceptionCursorLoader extends CursorLoader {

    public SuppressExceptionCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                         String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        try {
            return super.loadInBackground();
        } catch (RuntimeException e) {
            // Consumers receive a null cursor, so their load callbacks must treat null as no data;
            // Errors are not caught and still propagate.
            return null;
        }
    }
}
