package mobi.alriro.lib.camera.util;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Camera facts the camera screen needs: a camera's facing and sensor orientation, and how far
 * to turn its picture to show it upright on the activity's display.
 */
public class CameraHelper {

    /** Facing ({@link Camera.CameraInfo#CAMERA_FACING_BACK} or _FRONT) and sensor orientation. */
    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }

    public CameraHelper(Activity activity) {
    }

    /**
     * Degrees (0, 90, 180 or 270) to turn the camera's picture clockwise so it shows upright on
     * the activity's display; a front camera's picture is taken as mirrored.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }
}
