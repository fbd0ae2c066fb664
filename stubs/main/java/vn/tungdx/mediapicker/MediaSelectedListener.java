/*
 * Stand-in for vn.tungdx.mediapicker.MediaSelectedListener (MediaPicker library, no registry
 * serves it): told after each pick whether anything is selected.
 */
package vn.tungdx.mediapicker;

import java.util.List;

public interface MediaSelectedListener {

    void onHasSelected(List<MediaItem> mediaSelectedList);

    void onHasNoSelected();
}
