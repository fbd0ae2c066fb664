/*
 * Stand-in for vn.tungdx.mediapicker.MediaOptions (MediaPicker library, no registry serves it):
 * what a picker may select (photos, videos, one or several) and the items selected to begin with.
 */
package vn.tungdx.mediapicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MediaOptions implements Parcelable {

    private final boolean photo;
    private final boolean video;
    private final boolean multiPhoto;
    private final boolean multiVideo;
    private final ArrayList<MediaItem> mediaListSelected;

    private MediaOptions(boolean photo, boolean video, boolean multiPhoto, boolean multiVideo,
                         ArrayList<MediaItem> mediaListSelected) {
        this.photo = photo;
        this.video = video;
        this.multiPhoto = multiPhoto;
        this.multiVideo = multiVideo;
        this.mediaListSelected = mediaListSelected;
    }

    public boolean canSelectPhotoAndVideo() {
        return photo && video;
    }

    public boolean canSelectPhoto() {
        return photo;
    }

    public boolean canSelectMultiPhoto() {
        return multiPhoto;
    }

    public boolean canSelectMultiVideo() {
        return multiVideo;
    }

    /**
     * The items selected to begin with, or null when none were set.
     */
    public List<MediaItem> getMediaListSelected() {
        return mediaListSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[]{photo, video, multiPhoto, multiVideo});
        dest.writeTypedList(mediaListSelected);
    }

    public static final Creator<MediaOptions> CREATOR = new Creator<MediaOptions>() {
        @Override
        public MediaOptions createFromParcel(Parcel in) {
            boolean[] flags = new boolean[4];
            in.readBooleanArray(flags);
            ArrayList<MediaItem> selected = in.createTypedArrayList(MediaItem.CREATOR);
            return new MediaOptions(flags[0], flags[1], flags[2], flags[3], selected);
        }

        @Override
        public MediaOptions[] newArray(int size) {
            return new MediaOptions[size];
        }
    };

    public static class Builder {
        private boolean photo;
        private boolean video;
        private boolean multiPhoto;
        private boolean multiVideo;
        private ArrayList<MediaItem> mediaListSelected;

        /**
         * Photos can be selected; several at once when multi is true.
         */
        public Builder canSelectMultiPhoto(boolean multi) {
            photo = true;
            multiPhoto = multi;
            return this;
        }

        /**
         * Videos can be selected; several at once when multi is true.
         */
        public Builder canSelectMultiVideo(boolean multi) {
            video = true;
            multiVideo = multi;
            return this;
        }

        public Builder canSelectBothPhotoVideo() {
            photo = true;
            video = true;
            return this;
        }

        public Builder setMediaListSelected(List<MediaItem> list) {
            mediaListSelected = list == null ? null : new ArrayList<>(list);
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(photo, video, multiPhoto, multiVideo, mediaListSelected);
        }
    }
}
