/*
 * Stand-in for the system's media scanner, which Robolectric lacks (its own shadow only records
 * the paths and never calls back): scanFile answers each path at once, on the caller's thread,
 * with the file's content uri from the "media" provider (MediaStoreStandIn), or null when the
 * provider does not list it.
 */
package mobi.alriro.standin.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            Uri uri = null;
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                    new String[]{new File(path).getAbsolutePath()}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                }
                cursor.close();
            }
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
