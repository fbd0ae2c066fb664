/*
 * Stand-in for vn.tungdx.mediapicker.MediaItem (MediaPicker library, no registry serves it): one
 * picked photo or video, its type and content uri; two items are equal when their uris are.
 */
package vn.tungdx.mediapicker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaItem implements Parcelable {

    private final int type;
    private final Uri uri;

    /**
     * @param type 1 = photo, 2 = video
     */
    public MediaItem(int type, Uri uri) {
        this.type = type;
        this.uri = uri;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MediaItem)) {
            return false;
        }
        Uri other = ((MediaItem) o).uri;
        return uri == null ? other == null : uri.equals(other);
    }

    @Override
    public int hashCode() {
        return uri == null ? 0 : uri.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeParcelable(uri, flags);
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in.readInt(), (Uri) in.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
