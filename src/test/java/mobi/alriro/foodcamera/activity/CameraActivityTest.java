/*
 * Drives CameraActivity under Robolectric through its framing, watermark, grid, metering,
 * exposure, filter, shutter, permission and size-choice paths. Each test starts the app through
 * AppDriver and acts with clicks or synthetic touch sequences. It then lets the paused main looper
 * run for a set time before reading view state and, by reflection, private fields such as the open
 * camera and the current filter. Shutter tests feed a known scene through shadow cameras and catch
 * the saved file's path with a MediaScannerConnection shadow.
 */
package mobi.alriro.foodcamera.activity;

import static android.view.MotionEvent.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import mobi.alriro.foodcamera.AppDriver;
import mobi.alriro.foodcamera.R;
import mobi.alriro.foodcamera.resources.manager.FilterItemManager;
import mobi.alriro.foodcamera.resources.res.FilterRes;
import mobi.alriro.foodcamera.shadows.ShadowPhoneCamera;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.standin.media.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /**
     * Controller and activity of the current run; go and restart replace both, so later helpers
     * act on the newest screen.
     */
    private ActivityController<CameraActivity> c;
    private CameraActivity a;

    private void go(boolean grant) {
        a = (c = AppDriver.start(grant)).get();
    }

    /**
     * Recreates the camera screen the way a relaunch would: the old one is torn down,
     * LoadingActivity runs, and the CameraActivity it starts becomes current, so only state kept
     * outside the activity survives.
     */
    private void restart() {
        c.pause().stop().destroy();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        a = (c = AppDriver.next(CameraActivity.class)).get();
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    /**
     * Runs 400 ms of main-looper time after the click, so work the click posts within that span
     * has run before the caller asserts.
     */
    private void click(int id) {
        v(id).performClick();
        idle(400);
    }

    /**
     * Advances the paused main looper's clock by ms, running each task that falls due in that
     * span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Reads the activity's private mCamera, which is null once the activity has released the
     * camera.
     */
    private Camera cam() {
        return ReflectionHelpers.getField(a, "mCamera");
    }

    private void is(int id, int visibility) {
        assertEquals(visibility, v(id).getVisibility());
    }

    /**
     * Compares the resource id Robolectric recorded when the image view's drawable was loaded.
     */
    private void icon(int id, int res) {
        assertEquals(res, shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId());
    }

    /**
     * xs holds x,y pairs: the first pair is sent as ACTION_DOWN, the last as ACTION_UP and any
     * between as ACTION_MOVE, with event times 10 ms apart per pair. Two pairs give a bare tap,
     * while a single pair would be sent only as DOWN.
     */
    private void touch(View view, float... xs) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i += 2) {
            int act = i == 0 ? ACTION_DOWN : i == xs.length - 2 ? ACTION_UP : ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5, act, xs[i], xs[i + 1], 0));
        }
    }

    private void tap(float x, float y) {
        touch(v(R.id.view_camera), x, y, x, y);
    }

    private void fling(float from, float to) {
        // Horizontal swipe at y=900 with one midpoint move; from greater than to swipes left.
        touch(v(R.id.view_camera), from, 900, (from + to) / 2, 900, to, 900);
    }

    /**
     * Asserts that filter pos is active: the label added last to layout_main shows the filter's
     * name, and nowGpuImageFilter has the class the factory builds for that filter. Past position
     * 0 the matrix fields must also match exactly (delta 0); position 0 is checked by class only.
     */
    private void shows(int pos) {
        FilterRes res = FilterItemManager.getInstance(a).getRes(pos);
        ViewGroup main = (ViewGroup) v(R.id.layout_main);
        assertEquals(res.getName(), ((TextView) main.getChildAt(main.getChildCount() - 1)).getText().toString());
        Object f = ReflectionHelpers.getField(a, "nowGpuImageFilter"), e = GPUFilterFactory.createFilterForType(a, res.getGpuFilterType());
        assertEquals(e.getClass(), f.getClass());
        if (pos > 0) {
            assertArrayEquals((float[]) ReflectionHelpers.getField(e, "matrix"), ReflectionHelpers.getField(f, "matrix"), 0);
        }
    }

    @Test
    public void scaleSwitchesFraming() {
        go(true);
        // The watermark is turned on first so its bottom edge can be measured against the framing
        // in both scales.
        click(R.id.btn_watermark);
        click(R.id.btn_scale);
        is(R.id.view_white, VISIBLE);
        assertEquals(Color.WHITE, ((ColorDrawable) v(R.id.camera_scale_layout).getBackground()).getColor());
        // In 1:1 the white cover shows, the scale layout turns white and all three icons switch to
        // their 11 variants.
        icon(R.id.btn_scale, R.mipmap.img_home_scale_11);
        icon(R.id.btn_watermark, R.mipmap.home_11_watermark);
        icon(R.id.btn_grid, R.mipmap.home_11_grid_close);
        // The watermark sits 30 px above the white cover's top in 1:1, and after switching back it
        // sits 30 px above the bottom menu's top in 3:4.
        assertEquals(v(R.id.view_white).getTop() - 30, v(R.id.camera_watermark).getBottom());
        click(R.id.btn_scale);
        is(R.id.view_white, GONE);
        icon(R.id.btn_scale, R.mipmap.img_home_scale_34);
        icon(R.id.btn_watermark, R.mipmap.home_34_watermark);
        icon(R.id.btn_grid, R.mipmap.home_34_grid_close);
        assertEquals(v(R.id.secondary_menu).getTop() - 30, v(R.id.camera_watermark).getBottom());
    }

    /**
     * Shared body of the two persistence tests: the view starts hidden with the off icon, and one
     * click shows it. The choice must survive a restart both after turning it on and after turning
     * it off again.
     */
    private void keeps(int btn, int view, int on, int off) {
        go(true);
        is(view, GONE);
        icon(btn, off);
        click(btn);
        is(view, VISIBLE);
        restart();
        is(view, VISIBLE);
        icon(btn, on);
        click(btn);
        restart();
        is(view, GONE);
        icon(btn, off);
    }

    @Test
    public void watermarkChoiceIsKept() {
        keeps(R.id.btn_watermark, R.id.camera_watermark, R.mipmap.home_34_watermark, R.mipmap.home_34_watermark_close);
    }

    @Test
    public void gridChoiceIsKept() {
        keeps(R.id.btn_grid, R.id.white_grid_view, R.mipmap.home_34_grid, R.mipmap.home_34_grid_close);
    }

    @Test
    public void tapMetersAndFocuses() {
        go(true);
        // Worked example on the 1080x1920 screen: tap (270,480) gives a 200-wide square centred at
        // (-500,500) in the -1000..1000 camera space, with weight 800. The screen's y gives the
        // camera x, and the screen's x, negated, gives the camera y.
        tap(270, 480);
        is(R.id.camera_focus, VISIBLE);
        Camera cam = cam();
        assertEquals("(-600,400,-400,600,800)", cam.getParameters().get("metering-areas"));
        // Focus may be requested after the tap returns, so the test polls instead of asserting at
        // once.
        AppDriver.until(() -> shadowOf(cam).hasRequestedAutoFocus());
    }

    @Test
    public void meteringAreaIsPinnedAtBorders() {
        go(true);
        // A corner tap would centre the area on the range edge; the expected strings show the area
        // kept whole inside -1000..1000, so tap (0,0) gives x -1000..-900 and y 900..1000.
        tap(0, 0);
        assertEquals("(-1000,900,-900,1000,800)", cam().getParameters().get("metering-areas"));
        tap(1080, 1920);
        assertEquals("(900,-1000,1000,-900,800)", cam().getParameters().get("metering-areas"));
    }

    /**
     * The Config makes Robolectric instrument the activity package's classes for this test only.
     */
    @Test
    @Config(instrumentedPackages = "mobi.alriro.foodcamera.activity")
    public void brightnessBarSetsExposure() {
        go(true);
        // A tap at the screen centre brings up the brightness bar.
        tap(540, 960);
        View bar = v(R.id.Brightnessseekbar);
        is(R.id.Brightnessseekbar, VISIBLE);
        // A touch at (10,0) on the bar sets exposure compensation to 3.
        touch(bar, 10, 0, 10, 0);
        assertEquals(3, cam().getParameters().getExposureCompensation());
        // The bar is still shown 2900 ms after the touch and hidden by 3100 ms, which pins its
        // hide delay between the two.
        idle(2900);
        is(R.id.Brightnessseekbar, VISIBLE);
        idle(200);
        is(R.id.Brightnessseekbar, INVISIBLE);
    }

    @Test
    public void flingAndBarPickFilters() {
        go(true);
        // A leftward swipe moves to the next filter and a rightward one moves back.
        fling(900, 100);
        shows(1);
        fling(100, 900);
        shows(0);
        click(R.id.btn_filter);
        RecyclerView list = (RecyclerView) v(R.id.icon_list);
        // Picks the fourth filter straight from the bar's list.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle(500);
        shows(3);
        // Only the visible row whose tag is the very FilterRes of position 3 (== compares
        // identity) may show its selected mark.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            assertEquals(item.getTag() == FilterItemManager.getInstance(a).getRes(3),
                    item.findViewById(R.id.item_selected).getVisibility() == VISIBLE);
        }
        // Back while the filter bar is open closes the bar and keeps the activity: the list is
        // gone from the views and the bottom bar is back.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(400);
        assertFalse(a.isFinishing());
        assertNull(v(R.id.icon_list));
        is(R.id.camera_bottom_bar, VISIBLE);
        click(R.id.btn_filter);
        // The list's own down button closes it the same way.
        click(R.id.btn_list_down);
        assertNull(v(R.id.icon_list));
    }

    @Test
    public void flingWrapsAround() {
        go(true);
        // Rightward from filter 0 lands on position 4, and leftward from there lands on 0, so
        // swipes wrap both ways.
        fling(100, 900);
        shows(4);
        fling(900, 100);
        shows(0);
    }

    /**
     * Colours count as near when their summed red, green and blue differences stay under 60; alpha
     * is ignored, and saved pictures are JPEG, which is lossy.
     */
    private static void near(int e, int p) {
        assertTrue(Math.abs(Color.red(e) - Color.red(p)) + Math.abs(Color.green(e) - Color.green(p)) + Math.abs(Color.blue(e) - Color.blue(p)) < 60);
    }

    /**
     * Takes one picture with btn and checks the newest file in FoodCam: its name, its w x h size,
     * the scene colours 30 px above and below row edge, and whether a watermark shows.
     */
    private Bitmap shoot(int btn, int w, int h, int edge, boolean mark) {
        Camera cam = cam();
        cam.stopPreview(); // as a device does for a shot
        // Cleared so the wait below ends only on this shot's scan.
        Scanner.path = null;
        v(btn).performClick();
        // Ends once the preview runs again and the scanner has been handed a path.
        AppDriver.until(() -> shadowOf(cam).isPreviewing() && Scanner.path != null);
        File[] files = new File(Environment.getExternalStorageDirectory(), "FoodCam").listFiles();
        // Takes the last file in name order and then checks it against the scanned path.
        Arrays.sort(files);
        File f = files[files.length - 1];
        assertEquals(f.getPath(), Scanner.path);
        assertTrue(f.getName().matches("image_[0-9_]{23}\\.jpg"));
        Bitmap p = BitmapFactory.decodeFile(f.getPath());
        assertEquals(w + "x" + h, p.getWidth() + "x" + p.getHeight());
        // The scene is red top-left, green top-right and blue along its bottom, so the samples
        // straddle edge, the row where its top half ends in the picture.
        near(Color.RED, p.getPixel(100, edge - 30));
        near(Color.GREEN, p.getPixel(980, edge - 30));
        near(Color.BLUE, p.getPixel(980, edge + 30));
        // Counts whitish pixels (red and green above 200) in the bottom-left 250x120 corner of
        // 30000 pixels; more than 200 of them means a watermark is drawn.
        int whites = 0;
        for (int x = 0; x < 250; x++) {
            for (int y = h - 120; y < h; y++) {
                whites += Color.red(p.getPixel(x, y)) > 200 && Color.green(p.getPixel(x, y)) > 200 ? 1 : 0;
            }
        }
        assertEquals(mark, whites > 200);
        return p;
    }

    /**
     * Records the first path the app asks the media scanner to scan and does no real scan;
     * volatile makes a write from any thread visible to the polling test.
     */
    @Implements(MediaScannerConnection.class)
    public static class Scanner extends ShadowMediaScannerConnection {
        static volatile String path;

        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener l) {
            path = paths[0];
        }
    }

    @Test
    @Config(shadows = Scanner.class)
    public void shutterSavesFramedPicture() throws Exception {
        // A 2x2 scene with red and green on top and blue below.
        File scene = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scene.png");
        Bitmap.createBitmap(new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.BLUE}, 2, 2, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(scene));
        // A JVM-wide property, so it is cleared in finally to keep it from leaking into other
        // tests.
        System.setProperty(ShadowPhoneCamera.PICTURE_PROPERTY, scene.getPath());
        try {
            go(true);
            // 3:4 shot: 1080x1440 with the row boundary at 960 and no watermark.
            shoot(R.id.btn_camera, 1080, 1440, 960, false);
            click(R.id.btn_watermark);
            click(R.id.btn_scale);
            click(R.id.btn_filter);
            // After turning on the watermark, switching to 1:1 and opening the filter bar, the
            // small shutter gives 1080x1080 with the boundary at 780 and a watermark.
            shoot(R.id.btn_camera_small, 1080, 1080, 780, true);
            Scanner.path = null;
            v(R.id.btn_camera_small).performClick();
            // Waits until saving has visibly begun, or has already ended, before the user leaves.
            AppDriver.until(() -> v(R.id.save_progress).getVisibility() == View.VISIBLE || Scanner.path != null);
            c.pause(); // the user leaves while the picture is written
            AppDriver.until(() -> Scanner.path != null);
            // Pausing releases the camera while the save still completes, and resuming opens a
            // camera again.
            assertNull(cam());
            c.resume();
            assertNotNull(cam());
        } finally {
            System.clearProperty(ShadowPhoneCamera.PICTURE_PROPERTY);
        }
    }

    /**
     * Camera shadow whose capture hands the JPEG callback an empty byte array.
     */
    @Implements(Camera.class)
    public static class EmptyCamera extends ShadowPhoneCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback r, Camera.PictureCallback p, Camera.PictureCallback j) {
            j.onPictureTaken(new byte[0], null);
        }
    }

    @Test
    @Config(shadows = EmptyCamera.class)
    public void unreadableCaptureRetriesAtHalfSizes() {
        go(true);
        v(R.id.btn_camera).performClick();
        // Waits until pictureSizeOut falls to 0; the saved file is then expected to be empty.
        AppDriver.until(() -> (int) ReflectionHelpers.getField(a, "pictureSizeOut") == 0);
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "FoodCam").listFiles()[0].length());
    }

    @Test
    public void permissionsDecideCamera() {
        // Denying at the prompt shows the toast, finishes the activity and opens no camera, while
        // a later granted start opens one.
        go(false);
        assertEquals("shadercam needs all permissions to function, please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertNull(cam());
        go(true);
        assertNotNull(cam());
    }

    @Test
    public void foodOpensGallery() {
        go(true);
        v(R.id.btn_food).performClick();
        // AppDriver.next takes the GalleryActivity the click started.
        AppDriver.next(GalleryActivity.class);
    }

    private static String sz(Camera.Size s) {
        return s.width + "x" + s.height;
    }

    @Test
    public void sizesFitScreenOrFallBack() {
        go(true);
        // Opens a camera of its own to feed the size finders.
        Camera cam = Camera.open();
        assertEquals("1920x1080", sz(a.findBestPictureResolution(cam)));
        assertEquals("1920x1080", sz(a.findBestSupportPreviewSize(cam)));
        Camera.Parameters p = cam.getParameters();
        // With 1920x1080 missing from both lists, the picture choice goes to 4000x3000, while the
        // preview choice settles on 1440x1080 rather than 2560x1440.
        p.set("picture-size-values", "4000x3000,3264x1836,1440x1080");
        p.set("preview-size-values", "2560x1440,1440x1080");
        cam.setParameters(p);
        assertEquals("4000x3000", sz(a.findBestPictureResolution(cam)));
        assertEquals("1440x1080", sz(a.findBestSupportPreviewSize(cam)));
    }
}
