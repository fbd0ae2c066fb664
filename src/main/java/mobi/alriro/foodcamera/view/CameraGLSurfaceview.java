/*
 * Routes every touch on this GL surface through a GestureDetector that reports back to the view
 * itself, and turns the recognised gestures into calls on listeners the host registers through the
 * setters. A completed single tap fires the down listener, a long press fires the long-press
 * listener, and a horizontal fling of enough distance fires left or right on the horizontal
 * listener. Every listener starts null, and each callback is skipped until its listener has been
 * set.
 */
package mobi.alriro.foodcamera.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class CameraGLSurfaceview extends GLSurfaceView implements
		GestureDetector.OnGestureListener, SurfaceHolder.Callback {

	private String TAG = "MyLog";
	private Context context;
	private GestureDetector detector;
	private LongPressListener longPressListener;
	private OnScrollHorizontalListener onScrollHorizontalListener;
	private OnScrollVerticalListener onScrollVerticalListener;
	private OnDownListener onDownListener;
	private long curTime;
	private long preTime;
	private SurfaceHolder holder;

	public CameraGLSurfaceview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		holder = getHolder();
		// The view passes itself as the listener, so the gesture methods below receive what the
		// detector recognises.
		detector = new GestureDetector(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true whatever the detector reports keeps the move and up events of the gesture
		// coming to this view, which the detector needs to detect flings and long presses.
		detector.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		Log.d(TAG, "onDown");
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
		Log.d(TAG, "onShowPress");

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		// The down listener fires on a completed single tap rather than in onDown. A touch that
		// becomes a long press or moves past touch slop does not fire it.
		if (onDownListener != null) {
			onDownListener.onDown();
			Log.d(TAG, "onSingleTapUp");
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {

		Log.d(TAG, "onScroll");

		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		Log.d(TAG, "onLongPress");

		if (longPressListener != null) {
			longPressListener.onLongPress();
		}

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2, float arg3) {

		// a horizontal fling must cover at least a fifth of the screen width
		if (onScrollHorizontalListener != null) {
			// Only the x distance from the start event e1 to the end event e2 is compared, and
			// velocity and y are ignored. On a 1080 px wide screen the threshold is 216: x going
			// from 900 to 600 gives 300, a left fling, while any distance from -216 to 216 fires
			// nothing.
			if (e1.getX() - e2.getX() > ScreenInfoUtil
					.screenWidth(getContext()) / 5) {
				onScrollHorizontalListener.onScrollHorizontalLeft();
				Log.d(TAG, "onFling:HorizontalLeft");
			} else if (e1.getX() - e2.getX() < -ScreenInfoUtil
					.screenWidth(getContext()) / 5) {
				onScrollHorizontalListener.onScrollHorizontalRight();
				Log.d(TAG, "onFling:HorizontalRight");
			}
		}

		return false;
	}

	public void setLongPressLinstener(LongPressListener listener) {
		this.longPressListener = listener;
	}

	public interface LongPressListener {
		public void onLongPress();
	}

	public void setOnScrollHorizontalListener(
			OnScrollHorizontalListener onScrollLinstener) {
		this.onScrollHorizontalListener = onScrollLinstener;
	}

	public void setonScrollVerticalListener(
			OnScrollVerticalListener onScrollLinstener) {
		this.onScrollVerticalListener = onScrollLinstener;
	}

	public interface OnScrollHorizontalListener {
		public void onScrollHorizontalLeft();

		public void onScrollHorizontalRight();
	}

	public interface OnScrollVerticalListener {
		public void onScrollVerticalLeft();

		public void onScrollVerticalRight();
	}

	public void setOnDownListener(OnDownListener listener) {
		this.onDownListener = listener;
	}

	public interface OnDownListener {
		public void onDown();
	}

	/**
	 * Returns the holder taken from getHolder() in the constructor.
	 */
	public SurfaceHolder getSurfaceHolder() {
		return holder;
	}

}
