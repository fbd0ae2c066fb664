/*
 * Checks GPUCameraSuperFilterWrap. Settings made through a wrap instance reach the preview filter
 * and also recording filters, both those already built and those built later. A recording filter
 * created from the preview copies its filter type, but takes only the inputs that type uses.
 */
package mobi.alriro.foodcamera.filters;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GPUCameraSuperFilterWrapTest {
    private final GPUCameraSuperFilterWrap wrap = new GPUCameraSuperFilterWrap();
    private final Bitmap a = Bitmap.createBitmap(256, 1, Bitmap.Config.ARGB_8888);
    /**
     * A second 256 by 1 bitmap and a separate object, so assertSame tells which input was copied.
     */
    private final Bitmap b = a.copy(Bitmap.Config.ARGB_8888, false);

    @Test
    public void wrapSetsBothFiltersAndRecordingCopiesPreview() {
        GPUCameraSuperFilter preview = GPUCameraSuperFilterWrap.CreatePreviewFilter();
        wrap.setFilterType(2);
        wrap.setCurveImage1(a);
        wrap.setCurveImage2(b);
        GPUCameraSuperFilter rec = GPUCameraSuperFilterWrap.CreateRecordingFilter();
        assertEquals(2, rec.getFilterType());
        assertSame(a, rec.getCurveImage1());
        assertSame(b, rec.getCurveImage2());
        // Setters called after the recording filter exists change it as well as the preview
        // filter.
        wrap.setFilterType(4);
        wrap.setLookUpIamge(b);
        for (GPUCameraSuperFilter f : new GPUCameraSuperFilter[]{preview, rec}) {
            assertEquals(4, f.getFilterType());
            assertSame(b, f.getLookUpImage());
        }
    }

    @Test
    public void recordingCopiesOnlyWhatThePreviewTypeUses() throws Exception {
        // an app asset holding an .acv curve (inverting): version, 1 curve, 2 (out, in) points
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "acv.zip");
        // Writes a zip with one entry under assets/ and adds it as an asset path, so the asset
        // c.acv can be opened by name.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("assets/c.acv"));
        DataOutputStream acv = new DataOutputStream(zip);
        for (int s : new int[]{4, 1, 2, 255, 0, 0, 255}) {
            acv.writeShort(s);
        }
        zip.close();
        RuntimeEnvironment.getApplication().getAssets().addAssetPath(apk.getPath());
        GPUCameraSuperFilter preview = GPUCameraSuperFilterWrap.CreatePreviewFilter();
        wrap.setCurveImage1(a);
        wrap.setCurveImage2(b);
        wrap.setLookUpIamge(a);
        wrap.setAcvCurveFile(RuntimeEnvironment.getApplication().getResources(), "c.acv");
        // The type is set on the preview filter itself. Each new recording filter takes that type
        // and only the matching input: curve image 1 for type 1, the acv path for 3 and the lookup
        // image for 4. Types 0 and 5 take none, and none of these types takes curve image 2.
        for (int t : new int[]{0, 1, 3, 4, 5}) {
            preview.setFilterType(t);
            GPUCameraSuperFilter rec = GPUCameraSuperFilterWrap.CreateRecordingFilter();
            assertEquals(t, rec.getFilterType());
            assertSame(t == 1 ? a : null, rec.getCurveImage1());
            assertNull(rec.getCurveImage2());
            assertEquals(t == 3 ? "c.acv" : null, rec.getAcvFiltePath());
            assertSame(t == 4 ? a : null, rec.getLookUpImage());
        }
    }
}
