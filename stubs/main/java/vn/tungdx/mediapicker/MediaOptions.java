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
    private final ArrayList<MediaItem> mediaListSelected;

    private MediaOptions(boolean photo, boolean video, ArrayList<MediaItem> mediaListSelected) {
        this.photo = photo;
        this.video = video;
        this.mediaListSelected = mediaListSelected;
    }

    public boolean canSelectPhotoAndVideo() {
        return photo && video;
    }

    public boolean canSelectPhoto() {
        return photo;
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
        dest.writeBooleanArray(new boolean[]{photo, video});
        dest.writeTypedList(mediaListSelected);
    }

    public static final Creator<MediaOptions> CREATOR = new Creator<MediaOptions>() {
        @Override
        public MediaOptions createFromParcel(Parcel in) {
            boolean[] flags = new boolean[2];
            in.readBooleanArray(flags);
            ArrayList<MediaItem> selected = in.createTypedArrayList(MediaItem.CREATOR);
            return new MediaOptions(flags[0], flags[1], selected);
        }

        @Override
        public MediaOptions[] newArray(int size) {
            return new MediaOptions[size];
        }
    };

    public static class Builder {
        private boolean photo;
        private boolean video;
        private ArrayList<MediaItem> mediaListSelected;

        /**
         * Photos can be selected (the stand-in always lets several be).
         */
        public Builder canSelectMultiPhoto(boolean multi) {
            photo = true;
            return this;
        }

        /**
         * Videos can be selected (the stand-in always lets several be).
         */
        public Builder canSelectMultiVideo(boolean multi) {
            video = true;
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
            return new MediaOptions(photo, video, mediaListSelected);
        }
    }
}
