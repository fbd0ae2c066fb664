/*
 * Drives PreViewActivity, opened from the gallery over three photos in DCIM. It covers paging,
 * dropping photos deleted while paused, the delete dialog, sharing to apps by package, and the
 * home and back buttons. Each test starts a camera screen, opens the gallery over it and then
 * opens the preview at a position. Started activities are read from the application shadow, whose
 * queue open clears, so only intents from later clicks are seen.
 */
package mobi.alriro.foodcamera.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import mobi.alriro.foodcamera.AppDriver;
import mobi.alriro.foodcamera.R;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.foodcamera.widget.adapters.PreviewPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class PreViewActivityTest {
    private File[] files = new File[3];
    private Application app;
    private ActivityController<CameraActivity> camera;
    private ActivityController<GalleryActivity> gallery;
    private ActivityController<PreViewActivity> preview;
    private PreViewActivity screen;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        // p0, p1 and p2 get 3000, 2000 and 1000 as writePhoto's third argument, and the pages come
        // out in that order.
        for (int i = 0; i < 3; i++) {
            files[i] = AppDriver.writePhoto("DCIM", "p" + i + ".jpg", 3000 - i * 1000);
        }
        app = RuntimeEnvironment.getApplication();
        camera = AppDriver.start(true);
        gallery = AppDriver.openGallery(camera.get());
    }

    private void open(int position) {
        preview = AppDriver.openPreview(gallery.get(), position);
        screen = preview.get();
        pager = (ViewPager) screen.findViewById(R.id.preview_page);
        shadowOf(app).clearNextStartedActivities();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        AppDriver.idle();
    }

    private void assertShows(final int file) {
        // Pages load their bitmaps later, so the test waits for the current page's bitmap before
        // comparing it pixel for pixel with the file.
        final PreviewPagerAdapter adapter = (PreviewPagerAdapter) pager.getAdapter();
        AppDriver.until(() -> adapter.getCurImageBitmap(pager.getCurrentItem()) != null);
        Bitmap shown = adapter.getCurImageBitmap(pager.getCurrentItem());
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(files[file].getPath())));
        assertEquals(View.GONE, screen.findViewById(R.id.view_nophoto).getVisibility());
    }

    /**
     * Clicks and returns the next started activity's intent, or null when the click started none.
     */
    private Intent sent(int button) {
        click(button);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Registers the package with the shadow PackageManager so the app sees it as installed.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * A null pkg means an intent with no target package.
     */
    private void assertSends(Intent intent, String pkg, int file, String text) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(pkg, intent.getPackage());
        assertEquals(Uri.fromFile(files[file]), intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Opens the delete confirmation and checks that it is showing with its question.
     */
    private Dialog ask() {
        click(R.id.btn_edit_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Do you want to delete this photo?",
                ((TextView) dialog.findViewById(R.id.txt_exit_title)).getText().toString());
        return dialog;
    }

    private void delete() {
        ask().findViewById(R.id.btn_exit_ok).performClick();
        AppDriver.idle();
    }

    @Test
    public void browsesSwipesAndDropsVanishedPhotosOnResume() {
        open(0);
        assertEquals(3, pager.getAdapter().getCount());
        assertShows(0);
        pager.setCurrentItem(1);
        assertShows(1);
        preview.pause();
        files[1].delete();
        // p1 vanished while paused, so resume leaves two pages, and the current one shows p2, the
        // photo that followed it.
        preview.resume();
        assertEquals(2, pager.getAdapter().getCount());
        assertShows(2);
        preview.pause();
        files[0].delete();
        files[2].delete();
        preview.resume();
        // With every file gone, the no-photo view shows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_nophoto).getVisibility());
    }

    @Test
    public void deleteAsksThenRemovesFileAndRowAndMovesOn() {
        open(1);
        Dialog dialog = ask();
        // Cancel closes the dialog and keeps both the file and its page.
        dialog.findViewById(R.id.btn_exit_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(files[1].exists());
        assertEquals(3, pager.getAdapter().getCount());
        delete();
        assertFalse(files[1].exists());
        // The MediaStore images table must lose the deleted photo's row too.
        android.database.Cursor rows = app.getContentResolver().query(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(2, rows.getCount());
        rows.close();
        // Deleting the middle page moves on to the next photo; deleting the last page then falls
        // back to p0.
        assertShows(2);
        delete();
        assertShows(0);
        delete();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_nophoto).getVisibility());
    }

    @Test
    public void sharesTheCurrentPhotoToEachApp() {
        open(0);
        pager.setCurrentItem(2);
        click(R.id.btn_edit_share);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.share_view_content).getVisibility());
        assertNull(sent(R.id.btn_share_instagram));
        assertEquals("App not installed", ShadowToast.getTextOfLatestToast());
        // The first share button gives no intent and a toast until its package is installed; after
        // that, each button sends the current photo, p2, to its own package.
        for (String pkg : new String[]{"com.instagram.android", "com.whatsapp", "com.facebook.katana", "com.facebook.orca"}) {
            install(pkg);
        }
        // Only the first two targets carry the hashtag text; the other two send none.
        assertSends(sent(R.id.btn_share_instagram), "com.instagram.android", 2, "#FoodCam");
        assertSends(sent(R.id.btn_share_whatsapp), "com.whatsapp", 2, "#FoodCam");
        assertSends(sent(R.id.btn_share_facebook), "com.facebook.katana", 2, null);
        assertSends(sent(R.id.btn_share_messager), "com.facebook.orca", 2, null);
        // The more button wraps an untargeted send of the same photo in a chooser.
        Intent chooser = sent(R.id.btn_share_more);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSends((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), null, 2, null);
        // This target is not installed, so nothing starts and a different toast shows.
        assertNull(sent(R.id.btn_share_wechat));
        assertEquals("找不到该应用,请安装后重试!", ShadowToast.getTextOfLatestToast());
        click(R.id.btn_share_back);
        assertEquals(View.GONE, screen.findViewById(R.id.share_view_content).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_edit_back).getVisibility());
    }

    @Test
    public void homeClosesPreviewAndGalleryBackToTheOpenCamera() {
        open(0);
        click(R.id.btn_edit_share);
        // Home starts nothing when the camera screen is alive: it finishes the preview and the
        // gallery and leaves the camera.
        assertNull(sent(R.id.btn_backToHome));
        assertTrue(screen.isFinishing() && gallery.get().isFinishing());
        assertFalse(camera.get().isFinishing());
    }

    @Test
    public void homeStartsTheCameraWhenItWasDestroyed() {
        camera.pause().stop().destroy();
        Activity left; // screens of earlier tests stay created: the host never destroys them
        // Calls onDestroy on each camera screen still registered until GetLastCreateActivity
        // returns null, so home finds no live camera.
        while ((left = FragmentActivityTemplate.GetLastCreateActivity(CameraActivity.class)) != null) {
            ((CameraActivity) left).onDestroy();
        }
        open(0);
        click(R.id.btn_edit_share);
        // With no camera left, home starts CameraActivity and still finishes the gallery.
        assertEquals(CameraActivity.class.getName(), sent(R.id.btn_backToHome).getComponent().getClassName());
        assertTrue(gallery.get().isFinishing());
    }

    @Test
    public void noAdShowsOnShareBackOrBackKey() {
        open(0);
        click(R.id.btn_edit_share);
        // Share back and the back key start nothing and show no dialog, and back finishes the
        // preview.
        assertNull(sent(R.id.btn_share_back));
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
