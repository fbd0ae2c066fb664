/*
 * Tests ScrollingImageView by drawing it into bitmaps. One test checks that a tiled image moves by
 * the set speed on each draw, but only once the view is attached and only until stop(). The other
 * checks that tiles of a small, wide bitmap cover a taller view.
 */
package mobi.alriro.lib.view.image;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScrollingImageViewTest {
    private ScrollingImageView view;

    /** Each row's colour, the same across the view's width. */
    private int[] frame() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] rows = new int[40];
        for (int y = 0; y < 40; y++) {
            rows[y] = bitmap.getPixel(0, y);
            assertEquals(rows[y], bitmap.getPixel(39, y));
        }
        return rows;
    }

    private static void assertMoved(int[] before, int[] after, int down) {
        // Only rows 3 to 36 are checked, so y - down stays within 0..39 for shifts of up to 3;
        // with down = -3, after[3] must equal before[6], meaning the image moved up 3 rows.
        for (int y = 3; y < 37; y++) {
            assertEquals("row " + y, before[y - down], after[y]);
        }
    }

    @Test
    public void tilesMoveBySpeedEachFrameOnceAttachedUntilStopped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new ScrollingImageView(activity);
        int[] pixels = new int[40 * 40];
        for (int i = 0; i < pixels.length; i++) {
            // Row r (i / 40) gets the red value 6 * r, so all 40 rows differ and the largest, 234,
            // stays below 256.
            pixels[i] = 0xFF000000 | (i / 40 * 6) << 16;
        }
        view.setImageBitmap(Bitmap.createBitmap(pixels, 40, 40, Bitmap.Config.ARGB_8888));
        view.setSpeed(3);
        view.layout(0, 0, 40, 40);
        // While the view is detached, two draws in a row show the same rows.
        assertMoved(frame(), frame(), 0);
        activity.setContentView(view, new ViewGroup.LayoutParams(40, 40));
        // Once attached and idled, each call to draw moves the tiles by the speed: 3 moves them up
        // and -3 moves them down.
        ShadowLooper.idleMainLooper();
        int[] first = frame();
        assertMoved(first, frame(), -3);
        // The rows differ, so the shift checks cannot pass by chance.
        assertNotEquals(first[0], first[20]);
        view.setSpeed(-3);
        first = frame();
        assertMoved(first, frame(), 3);
        view.stop();
        assertMoved(frame(), frame(), 0);
    }

    private void assertFilled(int rows) {
        // Checks that both edge columns of a 40 by 80 frame are red for the given number of top
        // rows.
        Bitmap frame = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        for (int y = 0; y < rows; y++) {
            assertEquals("row " + y, Color.RED, frame.getPixel(0, y));
            assertEquals("row " + y, Color.RED, frame.getPixel(39, y));
        }
    }

    @Test
    public void tilesOfAWideBitmapFillATallViewInBothDirections() {
        view = new ScrollingImageView(Robolectric.buildActivity(Activity.class).setup().get());
        Bitmap wide = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        view.setImageBitmap(wide);
        view.layout(0, 0, 40, 80);
        // The 20 by 10 red bitmap tiles all 80 rows of a 40 by 80 view, at the default speed and
        // at -3; after switching to horizontal, only the top 20 rows are checked.
        assertFilled(80);
        view.setSpeed(-3);
        assertFilled(80);
        view.setOrientation(ScrollingImageView.Orientation.HORIZONTAL);
        assertFilled(20);
    }
}
