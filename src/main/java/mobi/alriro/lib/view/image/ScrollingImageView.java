/*
 * Draws a bitmap drawable as repeated tiles along one axis and shifts them by offSet on every
 * frame, which makes the image scroll endlessly. Each onDraw both paints the tiles and, while
 * started, moves the offset and schedules the next frame. That keeps the loop running with no
 * timer. Attaching the view to a window starts the loop, and detaching it stops the loop.
 * Drawables that are not bitmaps fall back to normal ImageView drawing.
 */
package mobi.alriro.lib.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 滚动播放的ImageView
 *
 */
public class ScrollingImageView extends ImageView{

	/**
	 * 滚动的方向
	 */
	public enum Orientation{
		VERTICAL,
		HORIZONTAL
	}

	/**
	 * Because this field is public, assigning it directly skips the redraw that setOrientation
	 * requests.
	 */
	public Orientation orientation = Orientation.VERTICAL;

	/**
	 * 滚动的速度
	 */
	private float speed=1f;

	/**
	 * 是否开始滚动
	 */
	private boolean isStarted;

	/**
	 * Reused on every frame and filled from the canvas clip; getBitmapTop and getBitmapLeft read
	 * it to mirror tile placement when speed is negative.
	 */
	private Rect clipBounds=new Rect();

	/**
	 * After the wrap step in onDraw, offSet stays in (-tileSize, 0], starting from 0.
	 */
	private float offSet=0.0f;

	public ScrollingImageView(Context context) {
		this(context,null);
	}

	public ScrollingImageView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs,0);
	}

	public ScrollingImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable=getDrawable();
		if(!(drawable instanceof BitmapDrawable)){
			super.onDraw(canvas);
			return;
		}
		BitmapDrawable bitmapDrawable=(BitmapDrawable)drawable;
		Bitmap bitmap=bitmapDrawable.getBitmap();
		if(bitmap==null||canvas==null){
			super.onDraw(canvas);
			return;
		}
		// In vertical mode a tile is as wide as the canvas and width / r tall. For example, a
		// 200x100 bitmap gives r = 2, so on a 400-wide canvas each tile is 200 tall.
		float r=bitmap.getWidth()/(float)bitmap.getHeight();
		canvas.getClipBounds(clipBounds);
		float top;
		float left;
		switch (orientation) {
			case VERTICAL:
				// Adding back whole tile heights keeps offSet bounded without changing the visible
				// pattern. For example, with 200-tall tiles an offset of -203 becomes -3.
				while (offSet <= -(canvas.getWidth() / r)) {
					offSet += canvas.getWidth() / r;
				}
				// With offSet -3, tiles 200 tall and a canvas 500 high, the tiles start at -3, 197
				// and 397, which covers the whole view.
				for (top = offSet; top < canvas.getHeight(); top += canvas.getWidth() / r) {
					canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
							new RectF(0, getBitmapTop(canvas.getWidth() / r, top), canvas.getWidth(), canvas.getWidth() / r + getBitmapTop(canvas.getWidth() / r, top)), null);
				}
				break;
			case HORIZONTAL:
				// In horizontal mode each tile is exactly the canvas width, so the wrap period is
				// that width.
				while (offSet <= -(canvas.getWidth())) {
					offSet += canvas.getWidth();
				}
				for (left = offSet; left < canvas.getWidth(); left += canvas.getWidth()) {
					canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
							new RectF(getBitmapLeft(canvas.getWidth(), left), 0, canvas.getWidth() + getBitmapLeft(canvas.getWidth(), left), canvas.getWidth() / r), null);
				}
				break;
		}

		// offSet always decreases by |speed|. The sign of speed only chooses the direction,
		// through the mirroring in getBitmapTop and getBitmapLeft.
		if (isStarted && speed != 0) {
			offSet -= Math.abs(speed);
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				invalidate();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}

	private float getBitmapTop(float bHeight,float top){
		if (speed < 0){
			// Measures from the bottom instead of the top. With clip height 500, tile height 200
			// and top -3, the tile lands at 303, so the tiles move downward as offSet drops.
			return clipBounds.height()-bHeight-top;
		}
		return top;
	}

	private float getBitmapLeft(float bWidth,float left){
		if (speed < 0){
			return clipBounds.width()-bWidth-left;
		}
		return left;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop();
	}

	/**
	 * 开始滚动
	 */
	public void start() {
		// The guard stops repeated calls from queuing extra redraw chains.
		if (!isStarted) {
			isStarted = true;
			if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN){
				invalidate();
			}else{
				postInvalidateOnAnimation();
			}
		}
	}

	/**
	 * 停止滚动
	 */
	public void stop() {
		if (isStarted) {
			isStarted = false;
			// Requests one last redraw, which paints without advancing the offset; onDraw stops
			// rescheduling once isStarted is false.
			invalidate();
		}
	}

	/**
	 * 设置速度
	 * @param speed 像素/帧
	 */
	public void setSpeed(float speed) {
		// A speed of zero freezes the offset but leaves isStarted true, so a later nonzero speed
		// resumes scrolling.
		this.speed = speed;
		if(isStarted){
			if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN){
				invalidate();
			}else{
				postInvalidateOnAnimation();
			}
		}
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
		if(isStarted){
			if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN){
				invalidate();
			}else{
				postInvalidateOnAnimation();
			}
		}
	}
}
