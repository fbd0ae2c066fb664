package mobi.alriro.lib.sticker.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import mobi.alriro.lib.sticker.core.StickerRenderable;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * The frame drawn round the selected sticker, with a delete handle on its top-left corner and a
 * scale-and-turn handle on its bottom-right corner.
 */
public class ImageTransformPanel {

    public static final int HANDLE_NONE = 0;
    public static final int HANDLE_DELETE = 1;
    public static final int HANDLE_TRANSFORM = 2;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private final float textGap;
    private boolean picture = true;

    public ImageTransformPanel(Context context) {
        handleRadius = ScreenInfoUtil.dip2px(context, 12);
        textGap = ScreenInfoUtil.dip2px(context, 4);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(ScreenInfoUtil.dip2px(context, 1.5f));
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(ScreenInfoUtil.dip2px(context, 2));
        markPaint.setColor(Color.WHITE);
        setBorderColor(Color.WHITE);
    }

    /**
     * A picture is framed on its edge; anything else (a text label) with a small gap round it, so
     * the frame does not cover the text.
     */
    public void setPicture(boolean picture) {
        this.picture = picture;
    }

    /** The colour of the frame and of the handles. */
    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        handlePaint.setColor(color);
    }

    /** Frame corners on the canvas: top-left, top-right, bottom-right, bottom-left (x, y pairs). */
    private float[] frameCorners(StickerRenderable renderable) {
        float gap = picture ? 0 : textGap;
        float right = renderable.getWidth() + gap;
        float bottom = renderable.getHeight() + gap;
        float[] points = {-gap, -gap, right, -gap, right, bottom, -gap, bottom};
        renderable.getMatrix().mapPoints(points);
        return points;
    }

    public void draw(Canvas canvas, StickerRenderable renderable) {
        float[] p = frameCorners(renderable);
        Path frame = new Path();
        frame.moveTo(p[0], p[1]);
        frame.lineTo(p[2], p[3]);
        frame.lineTo(p[4], p[5]);
        frame.lineTo(p[6], p[7]);
        frame.close();
        canvas.drawPath(frame, borderPaint);

        float cross = handleRadius * 0.4f;
        canvas.drawCircle(p[0], p[1], handleRadius, handlePaint);
        canvas.drawLine(p[0] - cross, p[1] - cross, p[0] + cross, p[1] + cross, markPaint);
        canvas.drawLine(p[0] - cross, p[1] + cross, p[0] + cross, p[1] - cross, markPaint);

        canvas.drawCircle(p[4], p[5], handleRadius, handlePaint);
        canvas.drawCircle(p[4], p[5], handleRadius * 0.45f, markPaint);
    }

    /** Which handle of the sticker's frame the canvas point (x, y) is on. */
    public int hitHandle(StickerRenderable renderable, float x, float y) {
        float[] p = frameCorners(renderable);
        float reach = handleRadius * 2;
        if (Math.hypot(x - p[0], y - p[1]) <= reach) {
            return HANDLE_DELETE;
        }
        if (Math.hypot(x - p[4], y - p[5]) <= reach) {
            return HANDLE_TRANSFORM;
        }
        return HANDLE_NONE;
    }
}
