/*
 * Starts the app with permissions granted and checks the camera screen it reaches. It checks that
 * the text font is loaded and the window is shown, that each listed bar and button is shown with a
 * non-zero laid-out size, and that the three bottom buttons carry their English labels.
 */
package mobi.alriro.foodcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.alriro.foodcamera.activity.CameraActivity;
import mobi.alriro.foodcamera.application.FoodCameraApplication;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsToTheCameraScreenWithItsBarsAndButtons() {
        // AppDriver.start(true) answers the permission prompt with a grant, so every check below
        // runs against a set-up CameraActivity.
        CameraActivity camera = AppDriver.start(true).get();
        assertNotNull(FoodCameraApplication.TextFont);
        assertTrue(camera.getWindow().getDecorView().isShown());
        // isShown alone passes for a view of zero size, so width and height are checked as well to
        // prove layout gave each view room.
        for (int id : new int[]{R.id.view_camera, R.id.camera_scale_layout, R.id.btn_scale, R.id.btn_watermark,
                R.id.btn_grid, R.id.secondary_menu, R.id.camera_bottom_bar}) {
            View view = camera.findViewById(id);
            assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        }
        assertEquals("Gallery", ((TextView) camera.findViewById(R.id.btn_food)).getText().toString());
        assertEquals("Shoot", ((TextView) camera.findViewById(R.id.btn_camera)).getText().toString());
        assertEquals("Filter", ((TextView) camera.findViewById(R.id.btn_filter)).getText().toString());
        // the 3:4 preview leaves the rest of the 1920 px screen to the bottom menu
        assertEquals(1920 - 1440, camera.findViewById(R.id.secondary_menu).getHeight());
    }
}
