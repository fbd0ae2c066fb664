/*
 * Opens the gallery from a started camera screen over photos written into several external-storage
 * folders. It checks the folder list, the thumbnail grid, folder switching, the back key and the
 * opening of the preview. State is read from views after the main looper idles, and content URIs
 * are turned back into file paths through the _data column to compare them with the written files.
 */
package mobi.alriro.foodcamera.activity;

import static mobi.alriro.foodcamera.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.foodcamera.R;
import mobi.alriro.foodcamera.utils.IconBitmapPool;
import mobi.alriro.foodcamera.widget.MyPickerImageView;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    File a, b, c, d, e;
    GalleryActivity g;

    @Before
    public void setUp() throws Exception {
        // Clears the shared thumbnail pool so thumbnails cached by earlier tests don't carry over.
        IconBitmapPool.getSingleton().clear();
        d = writePhoto("Dinner", "d.jpg", 400);
        c = writePhoto("FoodCam/sub", "c.jpg", 200);
        e = writePhoto("Dinners", "e.jpg", 500);
        // e is overwritten with 99 bytes and gets a new modified time; its folder Dinners is
        // expected to be absent from the folder list.
        FileOutputStream out = new FileOutputStream(e);
        out.write(new byte[99]);
        out.close();
        e.setLastModified(500000);
    }

    /**
     * FoodCam photos are written only when asked, which decides the folder the gallery opens on.
     */
    private void open(boolean foodCam) throws Exception {
        if (foodCam) {
            a = writePhoto("FoodCam", "a.jpg", 100);
            b = writePhoto("FoodCam", "b.jpg", 300);
        }
        g = openGallery(start(true).get()).get();
    }

    private String title() {
        return ((TextView) g.findViewById(R.id.directory_name)).getText().toString();
    }

    /**
     * Returns null when the folder list is closed, since the list lives as the only child of
     * top_fragment_content.
     */
    private ListView list() {
        ViewGroup top = (ViewGroup) g.findViewById(R.id.top_fragment_content);
        idle();
        return top.getChildCount() == 0 ? null : (ListView) top.getChildAt(0);
    }

    /**
     * Clicks the directory button, which toggles the list, so callers use it to open a closed
     * list; the rows are the list's visible children.
     */
    private List<TextView> rows() {
        g.findViewById(R.id.btn_directory).performClick();
        ListView l = list();
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < l.getChildCount(); i++) rows.add((TextView) l.getChildAt(i));
        return rows;
    }

    private List<String> names(List<TextView> rows) {
        List<String> names = new ArrayList<>();
        for (TextView t : rows) names.add(t.getText().toString());
        return names;
    }

    private List<String> paths(List<?> uris) {
        List<String> paths = new ArrayList<>();
        for (Object u : uris) {
            // Each content URI is resolved to its file path through the _data column.
            Cursor cur = g.getContentResolver().query(Uri.parse(u.toString()), new String[]{"_data"}, null, null, null);
            cur.moveToFirst();
            paths.add(cur.getString(0));
            cur.close();
        }
        return paths;
    }

    private GridView grid() {
        return (GridView) g.findViewById(R.id.grid);
    }

    private List<MyPickerImageView> cells() {
        List<MyPickerImageView> cells = new ArrayList<>();
        for (int i = 0; i < grid().getChildCount(); i++) cells.add((MyPickerImageView) grid().getChildAt(i));
        return cells;
    }

    private void pick(String name) {
        List<TextView> rows = rows();
        // Rows are matched by their shown folder name, and the row index doubles as the id for the
        // click.
        int i = names(rows).indexOf(name);
        list().performItemClick(rows.get(i), i, i);
        idle();
    }

    @Test
    public void folderListIsAllThenFoldersOfLargeImagesNewestFirstAndFoodCamOpens() throws Exception {
        open(true);
        assertEquals("FoodCam", title());
        // The expected order follows each folder's newest photo by writePhoto's third argument:
        // Dinner 400, FoodCam 300, sub 200.
        assertEquals(Arrays.asList("all", "Dinner", "FoodCam", "sub"), names(rows()));
    }

    @Test
    public void gridShowsThumbnailsOfTheFolderOwnImagesNewestFirst() throws Exception {
        open(true);
        until(new Condition() {
            public boolean met() {
                // Thumbnails arrive later, so the test waits until every cell has a drawable.
                for (MyPickerImageView v : cells()) if (v.getDrawable() == null) return false;
                return true;
            }
        });
        List<Uri> uris = new ArrayList<>();
        for (MyPickerImageView v : cells()) {
            uris.add(v.getUri());
            Bitmap shown = ((BitmapDrawable) v.getDrawable()).getBitmap();
            Bitmap file = BitmapFactory.decodeFile(paths(Arrays.asList(v.getUri())).get(0));
            // Each thumbnail must equal its file scaled with filtering to 360x270.
            assertTrue(shown.sameAs(Bitmap.createScaledBitmap(file, 360, 270, true)));
        }
        // Only FoodCam's own two photos appear, b (300) before a (100); c in FoodCam/sub is left
        // out.
        assertEquals(Arrays.asList(b.getPath(), a.getPath()), paths(uris));
    }

    @Test
    public void directoryButtonTogglesTheListWhichMarksAndSwitchesFolders() throws Exception {
        open(true);
        List<TextView> rows = rows();
        // Row 2 is FoodCam, the open folder, so its colour is the mark that row 0 lacks.
        int mark = rows.get(2).getCurrentTextColor();
        assertNotEquals(rows.get(0).getCurrentTextColor(), mark);
        // Picking Dinner closes the list, retitles the screen and fills the grid with d alone.
        list().performItemClick(rows.get(1), 1, 1);
        assertNull(list());
        assertEquals("Dinner", title());
        until(new Condition() {
            public boolean met() {
                return grid().getChildCount() == 1;
            }
        });
        assertEquals(Arrays.asList(d.getPath()), paths(Arrays.asList(cells().get(0).getUri())));
        assertEquals(mark, rows().get(1).getCurrentTextColor());
        g.findViewById(R.id.btn_directory).performClick();
        assertNull(list());
        // Reopens the list so the back key has it to close first.
        rows();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        g.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertNull(list());
        assertFalse(g.isFinishing());
        // With the list closed, the second back finishes the gallery.
        g.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(g.isFinishing());
    }

    @Test
    public void tappedPhotoOpensThePreviewAtItWithTheFolderPhotosInGridOrder() throws Exception {
        open(true);
        grid().performItemClick(grid().getChildAt(1), 1, grid().getItemIdAtPosition(1));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PreViewActivity.class.getName(), intent.getComponent().getClassName());
        // PicPos is the tapped cell's index, and UriList keeps the grid's newest-first order.
        assertEquals(1, intent.getIntExtra("PicPos", -1));
        assertEquals(Arrays.asList(b.getPath(), a.getPath()), paths(intent.getStringArrayListExtra("UriList")));
    }

    @Test
    public void withoutFoodCamAllOpensAndAFolderEmptiedSinceShowsNoGrid() throws Exception {
        open(false);
        assertEquals("all", title());
        // With no FoodCam photos written, the all view lists 3 images.
        assertEquals(3, grid().getCount());
        // d is removed from disk after the gallery has read it, so Dinner is picked while empty
        // and the grid ends up hidden.
        assertTrue(d.delete());
        pick("Dinner");
        until(new Condition() {
            public boolean met() {
                return grid().getVisibility() == View.GONE;
            }
        });
    }
}
