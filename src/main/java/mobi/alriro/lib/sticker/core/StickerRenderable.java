package mobi.alriro.lib.sticker.core;

import android.graphics.Matrix;

/**
 * A sticker with its placement on the canvas: the matrix maps the sticker's own pixels (0..width,
 * 0..height) to canvas pixels.
 */
public class StickerRenderable {

    private final Sticker sticker;
    private final Matrix matrix = new Matrix();
    private int width;
    private int height;

    public StickerRenderable(Sticker sticker) {
        this.sticker = sticker;
        this.width = sticker.getWidth();
        this.height = sticker.getHeight();
    }

    public Sticker getSticker() {
        return sticker;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /** The sticker size the matrix was set up for. */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The sticker's image now has this size: the placement shifts so that its centre stays where
     * it was.
     */
    public void setSize(int newWidth, int newHeight) {
        matrix.preTranslate((width - newWidth) / 2f, (height - newHeight) / 2f);
        width = newWidth;
        height = newHeight;
    }

    /** The centre of the sticker on the canvas. */
    public float[] getCenter() {
        float[] point = {width / 2f, height / 2f};
        matrix.mapPoints(point);
        return point;
    }

    /** Whether the canvas point (x, y) falls on the sticker. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= width && point[1] >= 0 && point[1] <= height;
    }
}
