/*
 * Drives the preview screen's label editing mode through Robolectric. Setup opens one photo in the
 * preview and switches to the label editor. Helpers click buttons, type into the text editor that
 * sits as the last child of the root layout, send touch events to the sticker canvas and pick
 * filters from the icon list. Tests cover labels that are added, edited, dragged and deleted, the
 * filter list, saving to a PNG in the FoodCam folder, and leaving with or without confirmation.
 * The save button's drawable shows whether there is anything to save: LIVE while a label or a
 * filter other than 0 is present, DEAD otherwise.
 */
package mobi.alriro.foodcamera.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import mobi.alriro.foodcamera.AppDriver;
import mobi.alriro.foodcamera.R;
import mobi.alriro.foodcamera.widget.adapters.PreviewPagerAdapter;
import mobi.alriro.lib.instatextview.text.sticker.core.SmallTextSticker;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sticker.core.StickerRenderable;
import mobi.alriro.lib.sticker.view.StickerCanvasView;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

@RunWith(RobolectricTestRunner.class)
public class PreViewTagTest {
    /**
     * Resource ids the save button's drawable is created from: LIVE when there is a label or
     * filter to save, DEAD when there is nothing.
     */
    private static final int LIVE = R.drawable.btn_adjust_ok_selector, DEAD = R.mipmap.img_white_right;
    private PreViewActivity a;
    private ViewPager pager;
    private StickerCanvasView canvas;
    private Bitmap src;

    @Before
    public void open() throws Exception {
        AppDriver.writePhoto("DCIM", "a.jpg", 1000);
        a = AppDriver.openPreview(AppDriver.openGallery(AppDriver.start(true).get()).get(), 0).get();
        pager = a.findViewById(R.id.preview_page);
        AppDriver.until(() -> page(0) != null);
        // Copied so that tests compare against the photo as it was before any label or filter;
        // Bitmap.copy gives a separate immutable ARGB_8888 bitmap.
        src = page(0).copy(Bitmap.Config.ARGB_8888, false);
        click(R.id.btn_edit_tag);
        // Lets 200 ms of main-looper time pass so that delayed work started by the edit button
        // runs before the canvas is looked up.
        idle(200);
        canvas = a.findViewById(R.id.img_sticker_edit);
    }

    private Bitmap page(int i) {
        return ((PreviewPagerAdapter) pager.getAdapter()).getCurImageBitmap(i);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        AppDriver.idle();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int vis(int id) {
        return a.findViewById(id).getVisibility();
    }

    private InstaTextView editor() {
        FrameLayout root = a.findViewById(R.id.root_layout);
        // While the text editor is open it is the last child of the root layout; any other last
        // child means no editor, so null.
        View v = root.getChildAt(root.getChildCount() - 1);
        return v instanceof InstaTextView ? (InstaTextView) v : null;
    }

    /**
     * Replaces the editor's text and presses its finish button, so the editor must already be
     * open, from the add button or a double tap.
     */
    private void type(String s) {
        ((EditText) editor().findViewById(R.id.insta_text_edit)).setText(s);
        editor().findViewById(R.id.insta_text_finish).performClick();
        AppDriver.idle();
    }

    private void addLabel(String s) {
        click(R.id.btn_tag_add);
        type(s);
    }

    private int saveImage() {
        // Reads which resource the save button's drawable was created from, for comparison with
        // LIVE and DEAD.
        return shadowOf(((ImageView) a.findViewById(R.id.btn_tag_save)).getDrawable()).getCreatedFromResId();
    }

    private StickerRenderable label() {
        // Each test adds at most one label, so the first sticker is the only one.
        return canvas.getStickers().get(0);
    }

    /** The canvas point of the label's own point (x, y). */
    private float[] on(float x, float y) {
        // Maps through the label's current matrix, so the point follows the label after it moves;
        // (0, 0) is its top-left corner, where a tap deletes a selected label in these tests.
        float[] p = {x, y};
        label().getMatrix().mapPoints(p);
        return p;
    }

    private void ev(int action, float... p) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, x and y come from p[0] and p[1], any
        // further values are ignored, and meta state is 0.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p[0], p[1], 0));
    }

    private void tap(float... p) {
        ev(MotionEvent.ACTION_DOWN, p);
        ev(MotionEvent.ACTION_UP, p);
        AppDriver.idle();
    }

    private void back() {
        // Calls the activity's key handler directly with a back key-down event.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.idle();
    }

    private void filter(int pos) {
        RecyclerView list = a.findViewById(R.id.icon_list);
        final Bitmap before = shown();
        list.getChildAt(pos).performClick();
        // The shown bitmap is compared by reference, so a filter counts as applied once the image
        // view holds a different Bitmap object, whatever its pixels.
        AppDriver.until(() -> shown() != before);
    }

    private static int[] px(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        // Row-major with the stride equal to the width, so two bitmaps of equal size give arrays
        // that compare index by index.
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_user_edit)).getDrawable()).getBitmap();
    }

    @Test
    public void addLabel() {
        assertEquals(DEAD, saveImage());
        click(R.id.btn_tag_add);
        assertEquals("FoodName", ((TextView) editor().findViewById(R.id.insta_text_edit)).getText().toString());
        // The sticker canvas hides while the editor is open, and the editor starts with the
        // default text FoodName.
        assertEquals(View.INVISIBLE, canvas.getVisibility());
        type("Soup");
        assertNull(editor());
        assertEquals(View.VISIBLE, canvas.getVisibility());
        assertEquals(1, canvas.getStickersCount());
        Bitmap b = label().getSticker().getBitmap();
        // The label bitmap is white 14 dp in from its left edge, at half its height.
        assertEquals(0xFFFFFFFF, b.getPixel(ScreenInfoUtil.dip2px(a, 14), b.getHeight() / 2));
        assertEquals(LIVE, saveImage());
        click(R.id.btn_tag_save);
        AppDriver.until(() -> vis(R.id.tag_bottom_bar) == View.GONE);
    }

    @Test
    public void emptyTextAddsNothingAndBackClosesEditorAndBarFirst() {
        // Text of only spaces closes the editor without adding a label.
        addLabel("  ");
        assertNull(editor());
        assertEquals(0, canvas.getStickersCount());
        assertEquals(DEAD, saveImage());
        click(R.id.btn_tag_add);
        // With the editor open, back closes only the editor and leaves the canvas shown.
        back();
        assertNull(editor());
        assertEquals(View.VISIBLE, canvas.getVisibility());
        assertEquals(0, canvas.getStickersCount());
        click(R.id.btn_tag_filter);
        // With the filter list open, back removes the list and shows the edit button again, rather
        // than finishing the activity or asking to exit.
        back();
        idle(300);
        assertNull(a.findViewById(R.id.icon_list));
        assertEquals(View.VISIBLE, vis(R.id.tag_btn_edit));
        assertFalse(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void doubleTapEditsAndDeleteHandleRemoves() {
        addLabel("Soup");
        int w = label().getWidth();
        // Two taps on the label's centre open the editor on it; the new text is longer, so the
        // label's width and its bitmap's width grow together.
        tap(on(w / 2f, label().getHeight() / 2f));
        tap(on(w / 2f, label().getHeight() / 2f));
        type("Tomato soup");
        assertEquals("Tomato soup", ((SmallTextSticker) label().getSticker()).getTextDrawer().getText());
        assertTrue(label().getWidth() > w);
        assertEquals(label().getWidth(), label().getSticker().getBitmap().getWidth());
        // The label is still selected, so a tap on its top-left corner deletes it; with no label
        // and no filter, pressing save shows no dialog.
        tap(on(0, 0));
        assertEquals(0, canvas.getStickersCount());
        assertEquals(DEAD, saveImage());
        click(R.id.btn_tag_save);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void dragMovesTheLabelAndATapBesideItDeselects() {
        addLabel("Soup");
        float[] c = label().getCenter();
        ev(MotionEvent.ACTION_DOWN, c);
        // Dragging from the centre by (90, 40) moves the centre down by 40, within one pixel.
        ev(MotionEvent.ACTION_MOVE, c[0] + 90, c[1] + 40);
        ev(MotionEvent.ACTION_UP, c[0] + 90, c[1] + 40);
        assertEquals(c[1] + 40, label().getCenter()[1], 1);
        // A tap two label heights above the moved label deselects it, so the later tap on its
        // top-left corner deletes nothing.
        tap(c[0] + 90, c[1] + 40 - 2 * label().getHeight());
        tap(on(0, 0));
        assertEquals(1, canvas.getStickersCount());
    }

    @Test
    public void filterShowsANewPictureAndMakesSaveLive() {
        click(R.id.btn_tag_filter);
        idle(20);
        assertTrue(a.findViewById(R.id.icon_list).isShown());
        filter(1);
        // Filter 1 yields a new bitmap object whose pixels equal the source photo's, yet it still
        // makes save live.
        assertArrayEquals(px(src), px(shown()));
        assertEquals(LIVE, saveImage());
    }

    @Test
    public void saveStaysLiveWhileALabelOrAFilterIsLeft() {
        addLabel("Soup");
        click(R.id.btn_tag_filter);
        idle(20);
        filter(2);
        // These two taps, at the middle of the label's top edge and then at its top-left corner,
        // delete the label; filter 2 alone keeps save live until filter 0 is picked.
        tap(on(label().getWidth() / 2f, 0));
        tap(on(0, 0));
        assertEquals(0, canvas.getStickersCount());
        assertEquals(LIVE, saveImage());
        filter(0);
        assertEquals(DEAD, saveImage());
    }

    @Test
    public void saveWritesThePhotoWithItsLabelsAsFirstPage() {
        addLabel("Soup");
        click(R.id.btn_tag_save);
        File dir = new File(Environment.getExternalStorageDirectory(), "FoodCam");
        // Saving adds a page to the pager, so a count of 2 means the saved photo is in place.
        AppDriver.until(() -> pager.getAdapter().getCount() == 2 && page(0) != null);
        File[] files = dir.listFiles();
        // Exactly one PNG is written, as wide as the photo; its corner pixel is unchanged, while
        // the centre pixel differs, so the label is drawn into the file.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        Bitmap out = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(src.getWidth(), out.getWidth());
        assertEquals(src.getPixel(0, 0), out.getPixel(0, 0));
        int cx = src.getWidth() / 2, cy = src.getHeight() / 2;
        assertNotEquals(src.getPixel(cx, cy), out.getPixel(cx, cy));
        // The saved photo is the first page and the current one.
        assertEquals(out.getPixel(cx, cy), page(0).getPixel(cx, cy));
        assertEquals(0, pager.getCurrentItem());
        // The file is registered in MediaStore under its path.
        Cursor c = a.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=?", new String[]{files[0].getPath()}, null);
        assertEquals(1, c.getCount());
        c.close();
        assertEquals(View.GONE, vis(R.id.tag_bottom_bar));
        assertEquals(View.VISIBLE, vis(R.id.edit_bottom_bar));
        // A dialog was shown during saving and is no longer showing at the end.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leaveAsksThenDropsLabels() {
        addLabel("Soup");
        // The back button asks before dropping labels; cancel closes the dialog and keeps both
        // label mode and the label.
        click(R.id.btn_tag_back);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Exit without saving?", ((TextView) d.findViewById(R.id.txt_exit_title)).getText().toString());
        d.findViewById(R.id.btn_exit_cancel).performClick();
        assertFalse(d.isShowing());
        assertEquals(View.VISIBLE, vis(R.id.tag_bottom_bar));
        assertEquals(1, canvas.getStickersCount());
        // The hardware back key raises the same dialog; OK leaves label mode, shows the pager
        // again and drops the label.
        back();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
        assertEquals(View.GONE, vis(R.id.tag_bottom_bar));
        assertEquals(View.VISIBLE, vis(R.id.preview_page));
        assertEquals(View.INVISIBLE, vis(R.id.view_edit));
        assertEquals(0, canvas.getStickersCount());
        assertEquals(DEAD, saveImage());
    }
}
