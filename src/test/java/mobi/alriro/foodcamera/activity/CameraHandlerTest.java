/*
 * Exercises CameraActivity.CameraHandler on its own. A surface-texture message restarts the camera
 * preview, and an unknown message code throws when the looper runs it. After invalidateHandler,
 * queued messages are dropped, so they neither throw nor start the preview.
 */
package mobi.alriro.foodcamera.activity;

import static mobi.alriro.foodcamera.activity.CameraActivity.CameraHandler.MSG_SET_SURFACE_TEXTURE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import mobi.alriro.foodcamera.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class CameraHandlerTest {
    private CameraActivity.CameraHandler handler;
    private Camera camera;

    @Before
    public void setUp() {
        CameraActivity activity = AppDriver.start(true).get();
        // A second handler over the started activity; the camera's preview is stopped so that a
        // restart can be seen.
        handler = new CameraActivity.CameraHandler(activity);
        camera = ReflectionHelpers.getField(activity, "mCamera");
        camera.stopPreview();
    }

    private boolean previewsAfterSurfaceTexture() {
        handler.sendMessage(handler.obtainMessage(MSG_SET_SURFACE_TEXTURE, new SurfaceTexture(0)));
        AppDriver.idle();
        return shadowOf(camera).isPreviewing();
    }

    @Test
    public void surfaceTextureStartsTheCameraPreview() {
        assertTrue(previewsAfterSurfaceTexture());
    }

    @Test
    public void unknownMessageThrowsAndInvalidatedHandlerDropsMessages() {
        handler.sendEmptyMessage(7);
        // The throw surfaces from the main looper when idle runs the message.
        assertThrows(RuntimeException.class, AppDriver::idle);
        handler.invalidateHandler();
        handler.sendEmptyMessage(7);
        // Idling here also runs message 7, and the absence of a throw shows it was dropped.
        assertFalse(previewsAfterSurfaceTexture());
    }
}
