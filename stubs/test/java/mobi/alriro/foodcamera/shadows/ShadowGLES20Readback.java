/*
 * Stand-in for a GPU's pixel read-back, android.opengl.GLES20 (Robolectric only; registered for every
 * test and the start in src/test/resources/robolectric.properties). It keeps Robolectric's own GLES20
 * shadow (counter ids, shaders that compile) and adds glReadPixels, which hands back the first
 * bitmap uploaded through GLUtils.texImage2D since the last read (see ShadowGLUtils) as RGBA bytes,
 * row 0 first: what a real GPU gives for a picture uploaded and drawn unchanged into an off-screen
 * buffer. With nothing uploaded the buffer is left as it is.
 */
package mobi.alriro.foodcamera.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;

@Implements(GLES20.class)
public class ShadowGLES20Readback extends ShadowGLES20 {

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type,
                                       Buffer pixels) {
        Bitmap source = ShadowGLUtils.takeUploaded();
        if (source == null || source.isRecycled()) {
            return;
        }
        Bitmap region = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(region).drawBitmap(source, -x, -y, null);
        int position = pixels.position();
        region.copyPixelsToBuffer(pixels);
        pixels.position(position);
        region.recycle();
    }
}
