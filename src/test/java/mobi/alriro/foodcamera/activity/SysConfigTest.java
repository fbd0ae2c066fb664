/*
 * Checks SysConfig's screen and memory readings. Under Robolectric's default screen the screen is
 * not small and is 1920 pixels tall; on a 480 by 800 dp mdpi screen it is small and 800 pixels
 * tall, since at mdpi one dp is one pixel.
 */
package mobi.alriro.foodcamera.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

@RunWith(RobolectricTestRunner.class)
public class SysConfigTest {
    @Test
    public void screenAndMemoryGiveSizes() {
        assertFalse(SysConfig.isMinScreen());
        assertEquals(1920, SysConfig.getSysHeight());
        ShadowActivityManager memory = shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE));
        // Image quality follows the memory class read through ActivityManager: 256 gives 1788 and
        // 300 gives 1900.
        memory.setMemoryClass(256);
        assertEquals(1788, SysConfig.getImageQuality());
        memory.setMemoryClass(300);
        assertEquals(1900, SysConfig.getImageQuality());
        RuntimeEnvironment.setQualifiers("w480dp-h800dp-mdpi");
        assertTrue(SysConfig.isMinScreen());
        assertEquals(800, SysConfig.getSysHeight());
    }
}
