/*
 * Stand-in for a GPU's texture upload, android.opengl.GLUtils (Robolectric only; registered for every
 * test and the start in src/test/resources/robolectric.properties). Robolectric draws nothing with
 * GL, so texImage2D only notes the bitmap it is given; ShadowGLES20Readback.glReadPixels then reads
 * back the first bitmap noted since the last read, upright and unshaded, so that code after an
 * off-screen filter pass works on the real picture. Filters show their effect only on a device.
 */
package mobi.alriro.foodcamera.shadows;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GLUtils.class)
public class ShadowGLUtils {

    private static Bitmap uploaded;

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        if (bitmap == null) {
            throw new NullPointerException("texImage2D can't be used with a null Bitmap");
        }
        if (bitmap.isRecycled()) {
            throw new IllegalArgumentException("bitmap is recycled");
        }
        synchronized (ShadowGLUtils.class) {
            if (uploaded == null) {
                uploaded = bitmap;
            }
        }
    }

    /** The first bitmap uploaded since the last call, or null; forgets it. */
    static synchronized Bitmap takeUploaded() {
        Bitmap bitmap = uploaded;
        uploaded = null;
        return bitmap;
    }

    @Resetter
    public static synchronized void reset() {
        uploaded = null;
    }
}
