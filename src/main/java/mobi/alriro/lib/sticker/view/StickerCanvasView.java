package mobi.alriro.lib.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sticker.core.StickerRenderable;
import mobi.alriro.lib.sticker.util.ImageTransformPanel;
import mobi.alriro.lib.sticker.util.StickerStateCallback;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * Stickers drawn over the photo. A down on a sticker makes it the current one (onImageDown, then
 * stickerSelected) and a drag moves it; the current sticker's bottom-right handle scales and turns
 * it, its top-left handle calls editButtonClicked; a second down on the current sticker within the
 * double-tap time calls onDoubleClicked; a down on nothing calls noStickerSelected. The frame shows
 * once {@link #selected()} is called. onTouchEvent returns what {@link #setTouchResult} last set,
 * so touches pass through to the views below until the owner says otherwise.
 */
public class StickerCanvasView extends View {

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_TRANSFORM = 2;

    private final List<StickerRenderable> stickers = new ArrayList<StickerRenderable>();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final ImageTransformPanel panel;
    private final int minSide;
    private StickerStateCallback callback;
    private StickerRenderable current;
    private boolean showPanel;
    private boolean touchResult;

    private int mode = MODE_NONE;
    private float lastX, lastY;
    private long lastStickerDownTime;
    private final Matrix downMatrix = new Matrix();
    private float centerX, centerY, downDistance, downAngle;

    public StickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        panel = new ImageTransformPanel(context);
        minSide = ScreenInfoUtil.dip2px(context, 24);
    }

    /** Draws the stickers from now on (redraws at once). */
    public void startRender() {
        invalidate();
    }

    public void setStickerCallBack(StickerStateCallback callback) {
        this.callback = callback;
    }

    public ImageTransformPanel getImageTransformPanel() {
        return panel;
    }

    /** Adds the sticker at its own size, centred on the canvas. */
    public void addSticker(Sticker sticker) {
        StickerRenderable renderable = new StickerRenderable(sticker);
        renderable.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f,
                (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(renderable);
        invalidate();
    }

    public List<StickerRenderable> getStickers() {
        return stickers;
    }

    public int getStickersCount() {
        return stickers.size();
    }

    /** Shows the current sticker as selected: its frame and handles. */
    public void selected() {
        showPanel = current != null;
        invalidate();
    }

    public void cancelSelected() {
        current = null;
        showPanel = false;
        invalidate();
    }

    /** The current (selected) sticker, or null. */
    public Sticker getCurRemoveSticker() {
        return current != null ? current.getSticker() : null;
    }

    public void removeCurSelectedSticker() {
        if (current != null) {
            stickers.remove(current);
            cancelSelected();
        }
    }

    /** The current sticker's image now has this size; its centre stays in place. */
    public void replaceCurrentStickerSize(int w, int h) {
        if (current != null) {
            current.setSize(w, h);
            invalidate();
        }
    }

    public void clearStickers() {
        stickers.clear();
        cancelSelected();
    }

    public void setTouchResult(boolean touchResult) {
        this.touchResult = touchResult;
    }

    /** The stickers alone, drawn at this view's size on a transparent bitmap. */
    public Bitmap getResultBitmap() {
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawStickers(new Canvas(result));
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStickers(canvas);
        if (showPanel && current != null) {
            panel.draw(canvas, current);
        }
    }

    private void drawStickers(Canvas canvas) {
        for (StickerRenderable renderable : stickers) {
            Bitmap bitmap = renderable.getSticker().getBitmap();
            // a released sticker image is skipped
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, renderable.getMatrix(), bitmapPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(x, y, event.getEventTime());
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return touchResult;
    }

    private void onDown(float x, float y, long time) {
        mode = MODE_NONE;
        if (current != null && showPanel) {
            int handle = panel.hitHandle(current, x, y);
            if (handle == ImageTransformPanel.HANDLE_DELETE) {
                if (callback != null) {
                    callback.editButtonClicked();
                }
                return;
            }
            if (handle == ImageTransformPanel.HANDLE_TRANSFORM) {
                float[] center = current.getCenter();
                centerX = center[0];
                centerY = center[1];
                downDistance = (float) Math.hypot(x - centerX, y - centerY);
                downAngle = (float) Math.atan2(y - centerY, x - centerX);
                downMatrix.set(current.getMatrix());
                mode = MODE_TRANSFORM;
                return;
            }
        }
        StickerRenderable hit = null;
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                hit = stickers.get(i);
                break;
            }
        }
        if (hit == null) {
            lastStickerDownTime = 0;
            if (callback != null) {
                callback.noStickerSelected();
            }
            return;
        }
        boolean doubleTap = hit == current
                && time - lastStickerDownTime <= ViewConfiguration.getDoubleTapTimeout();
        lastStickerDownTime = doubleTap ? 0 : time;
        current = hit;
        mode = MODE_DRAG;
        if (callback != null) {
            callback.onImageDown(hit.getSticker());
            callback.stickerSelected(hit.getSticker());
            if (doubleTap) {
                callback.onDoubleClicked();
            }
        }
    }

    private void onMove(float x, float y) {
        if (current == null) {
            return;
        }
        if (mode == MODE_DRAG) {
            current.getMatrix().postTranslate(x - lastX, y - lastY);
            invalidate();
        } else if (mode == MODE_TRANSFORM && downDistance > 0) {
            float scale = (float) Math.hypot(x - centerX, y - centerY) / downDistance;
            float[] unit = {1, 0};
            downMatrix.mapVectors(unit);
            float downScale = (float) Math.hypot(unit[0], unit[1]);
            // keeps the sticker big enough to see and to touch
            if (scale * downScale * Math.max(current.getWidth(), current.getHeight()) < minSide) {
                return;
            }
            float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX) - downAngle);
            Matrix matrix = current.getMatrix();
            matrix.set(downMatrix);
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(angle, centerX, centerY);
            invalidate();
        }
    }
}
