package mobi.alriro.foodcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;

import mobi.alriro.foodcamera.activity.CameraActivity;
import mobi.alriro.foodcamera.activity.GalleryActivity;
import mobi.alriro.foodcamera.activity.PreViewActivity;
import mobi.alriro.standin.media.MediaStoreStandIn;

/**
 * Runs the app as Android does (the Application, then the manifest's launcher activity) with the
 * host stand-ins in place, and walks from screen to screen as a user does.
 */
public class AppDriver {

    /** Starts the app and answers the permission prompt; the camera screen, resumed. */
    public static ActivityController<CameraActivity> start(boolean grant) {
        MediaStoreStandIn.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", launch);
        launch(launch);
        ActivityController<CameraActivity> camera = next(CameraActivity.class);
        answerPermissions(camera, grant);
        return camera;
    }

    /** The user answers the system's permission prompt, which pauses the screen while it shows. */
    public static void answerPermissions(ActivityController<? extends Activity> controller, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertNotNull("no permission prompt", request);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        controller.pause();
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        if (!controller.get().isFinishing()) {
            controller.resume();
        }
        idle();
    }

    /** Starts the activity that the intent names, as the system does. */
    @SuppressWarnings("unchecked")
    private static void launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that the app started last, brought up as the system does. */
    public static <T extends Activity> ActivityController<T> next(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    /**
     * Writes a JPEG of noise (over 100,000 bytes, as the gallery lists) under external storage,
     * with the given last-modified time in seconds.
     */
    public static File writePhoto(String folder, String name, long seconds) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        int[] pixels = new int[400 * 300];
        Random random = new Random(seconds);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 400, 300, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        file.setLastModified(seconds * 1000);
        return file;
    }

    /** Camera screen -> the gallery button; the gallery once its grid is loaded. */
    public static ActivityController<GalleryActivity> openGallery(CameraActivity camera) {
        camera.findViewById(R.id.btn_food).performClick();
        final ActivityController<GalleryActivity> gallery = next(GalleryActivity.class);
        final GridView grid = (GridView) gallery.get().findViewById(R.id.grid);
        until(new Condition() {
            public boolean met() {
                return grid.getAdapter() != null && grid.getChildCount() > 0;
            }
        });
        return gallery;
    }

    /** Gallery -> a tap on the photo at that grid position; the preview that opens. */
    public static ActivityController<PreViewActivity> openPreview(GalleryActivity gallery, int position) {
        GridView grid = (GridView) gallery.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        return next(PreViewActivity.class);
    }

    /** Runs what the main looper has queued, waiting up to 5 s for background work to post. */
    public static void until(Condition condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public interface Condition {
        boolean met();
    }
}
