/*
 * Stand-in for vn.tungdx.mediapicker.utils.MediaUtils (MediaPicker library, no registry serves
 * it): the MediaStore projections a picker queries, and an item's content uri from its row.
 */
package vn.tungdx.mediapicker.utils;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaUtils {

    public static final String[] PROJECT_PHOTO = {MediaStore.Images.Media._ID};
    public static final String[] PROJECT_VIDEO = {MediaStore.Video.Media._ID};

    /**
     * The content uri of the photo at the cursor's row, from its _id.
     */
    public static Uri getPhotoUri(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * The content uri of the video at the cursor's row, from its _id.
     */
    public static Uri getVideoUri(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }
}
