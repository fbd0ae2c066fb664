/*
 * Media selection callback that also reports a clicked position.
 */
package mobi.alriro.foodcamera.widget;

import vn.tungdx.mediapicker.MediaSelectedListener;

public interface PositionSelectedListener extends MediaSelectedListener{
    void clickPosition(int position);

}
