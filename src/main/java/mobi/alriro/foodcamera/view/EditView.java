/*
 * Stacks a photo, shown in an image view, under a sticker canvas, both inflated from a layout in
 * the constructor. setImageBitmap loads the photo and later sizes the sticker layer to the size
 * the photo is drawn at. The StickerStateCallback methods keep the selected text sticker in
 * textSticker, switch the canvas's touch result through the handler, and pass double-clicks to the
 * activity for text editing. getResultBitmap draws the photo and the stickers' rendered bitmap
 * into a new bitmap, and dispose recycles the sticker and photo bitmaps.
 */
package mobi.alriro.foodcamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.foodcamera.R;
import mobi.alriro.foodcamera.activity.PreViewActivity;
import mobi.alriro.foodcamera.resources.manager.WatermarkManager;
import mobi.alriro.foodcamera.resources.res.WatermarkRes;
import mobi.alriro.foodcamera.utils.FOBitmapUtil;
import mobi.alriro.lib.instatextview.text.sticker.core.SmallTextSticker;
import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sticker.core.StickerRenderable;
import mobi.alriro.lib.sticker.util.ImageTransformPanel;
import mobi.alriro.lib.sticker.util.StickerStateCallback;
import mobi.alriro.lib.sticker.view.MyStickerCanvasView;
import mobi.alriro.lib.sticker.view.StickerCanvasView;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.view.image.IgnoreRecycleImageView;

public class EditView extends FrameLayout implements StickerStateCallback {

	private IgnoreRecycleImageView img_user_edit;
	private MyStickerCanvasView img_sticker_edit;
	/**
	 * Created on the thread that builds the view and used to defer touch-result changes and
	 * sticker bitmap recycling.
	 */
	private Handler handler = new Handler();
	private WatermarkRes nowWatermarkRes;
	/**
	 * Last text sticker reported as selected; cleared when a sticker is removed through the edit
	 * button.
	 */
	private SmallTextSticker textSticker;

	private PreViewActivity activity;

	/**
	 * Starts as 5 dip and is overwritten with its pixel value in initView.
	 */
	private int margin = 5;
	private ImageTransformPanel panel;

	private OnStickerRemoveListener onStickerRemoveListener;

	public EditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_edit_view, this, true);

		img_user_edit = (IgnoreRecycleImageView) findViewById(R.id.img_user_edit);
		img_sticker_edit = (MyStickerCanvasView) findViewById(R.id.img_sticker_edit);
		img_sticker_edit.startRender();
		img_sticker_edit.setStickerCallBack(this);
		img_sticker_edit.setVisibility(VISIBLE);

		// The field is replaced by its pixel value, so converting it a second time would scale an
		// already converted number.
		margin = ScreenInfoUtil.dip2px(getContext(), margin);

		WatermarkManager wm = new WatermarkManager(getContext());
		nowWatermarkRes = wm.getRes(0);
	}

	public void setStickerViewSize() {
		LayoutParams lp;
		// If there is no image view, these defaults leave the layer the size of this whole frame.
		int brushViewWidth = getWidth();
		int brushViewHeight = getHeight();

		// match the sticker layer to the displayed (scaled) image size
		if (img_user_edit != null) {
			// Intrinsic drawable size times the image matrix scale (indices 0 and 4 are the x and
			// y scale) gives the drawn size. For example, a 2000x1500 bitmap at scale 0.54 gives a
			// 1080x810 layer.
			int dw = img_user_edit.getDrawable().getBounds().width();
			int dh = img_user_edit.getDrawable().getBounds().height();
			Matrix m = img_user_edit.getImageMatrix();
			float[] values = new float[10];
			m.getValues(values);
			float sx = values[0];
			float sy = values[4];
			brushViewWidth = (int) (dw * sx);
			brushViewHeight = (int) (dh * sy);
		}

		lp = new LayoutParams(brushViewWidth, brushViewHeight);
		// The layer is centered within this frame.
		lp.gravity = Gravity.CENTER;
		img_sticker_edit.setLayoutParams(lp);
	}

	public void setImageBitmap(final Bitmap bitmap) {
		if (img_user_edit != null && bitmap != null) {
			img_user_edit.setImageBitmap(null);
			img_user_edit.setImageBitmap(bitmap);
			Handler handler = new Handler();
			// The 100 ms delay lets the image view lay out the new bitmap so its matrix is
			// current. Resizing is skipped until setActivity has been called.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (activity != null) {
						setStickerViewSize();
					}
				}
			}, 100);
		}
	}

	public Bitmap getResultBitmap(int result_w, int result_h) {
		int result_width = result_w;
		int result_height = result_h;
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		Bitmap newBmp = null;
		// on failure, retry with halved dimensions each time
		try {
			// Example: a 2000x1500 request tries 2000x1500, then 1000x750, both ARGB_8888, and
			// finally 500x375 in ARGB_4444.
			newBmp = Bitmap.createBitmap(result_width, result_height,
					Bitmap.Config.ARGB_8888);
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
			try {
				result_width = result_width / 2;
				result_height = result_height / 2;
				newBmp = Bitmap.createBitmap(result_width, result_height,
						Bitmap.Config.ARGB_8888);
			} catch (Exception | OutOfMemoryError ee) {
				ee.printStackTrace();
				try {
					result_width = result_width / 2;
					result_height = result_height / 2;
					newBmp = Bitmap.createBitmap(result_width, result_height,
							Bitmap.Config.ARGB_4444);
				} catch (Exception | OutOfMemoryError eee) {
					eee.printStackTrace();
				}
			}
		}
		Map<String, String> stickerLog = new HashMap<String, String>();
		Canvas canvas = new Canvas(newBmp);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawColor(Color.TRANSPARENT);
		if (img_user_edit != null) {
			BitmapDrawable drawable = (BitmapDrawable) img_user_edit
					.getDrawable();
			Bitmap bitmap = drawable.getBitmap();
			Matrix matrix = new Matrix();
			// The photo is drawn at its own pixel size and centered without scaling; a 1000 px
			// wide result with an 800 px wide photo gives an x offset of 100.
			float offsetX = (result_width - bitmap.getWidth()) / 2;
			float offsetY = (result_height - bitmap.getHeight()) / 2;
			matrix.postTranslate(offsetX, offsetY);
			canvas.drawBitmap(bitmap, matrix, paint);
		}
		if (getStickerCount() != 0) {
			final Bitmap stickers = img_sticker_edit.getResultBitmap();

			Rect srcRect = new Rect(0, 0, stickers.getWidth(),
					stickers.getHeight());
			// The sticker layer's bitmap is stretched over the whole result, whatever its own
			// size.
			Rect dstRect = new Rect(0, 0, result_width, result_height);

			canvas.drawBitmap(stickers, srcRect, dstRect, paint);

			// Recycling of the rendered sticker bitmap is posted to the handler rather than done
			// inline, and is skipped if the bitmap is already recycled.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!stickers.isRecycled()) {
						stickers.recycle();

					}
				}
			});

			stickerLog.put("sticker", "YES");
		} else {
			stickerLog.put("sticker", "NO");
		}
		return newBmp;
	}

	public int getStickerCount() {
		return img_sticker_edit != null ? img_sticker_edit.getStickersCount()
				: 0;
	}

	public void dispose() {
		// Recycles the bitmap of every sticker, so the sticker canvas should not draw them again
		// after this.
		if (img_sticker_edit != null && getStickerCount() > 0) {
			List<StickerRenderable> lisTemp = img_sticker_edit.getStickers();
			if (lisTemp != null) {
				for (StickerRenderable stickerRenderable : lisTemp) {
					Sticker sticker = stickerRenderable.getSticker();
					Bitmap bmp = sticker.getBitmap();
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();

					}
				}
			}
		}

		if (img_user_edit != null) {
			img_user_edit.setImageBitmap(null);
			FOBitmapUtil.recycleImageView(img_user_edit);
		}

	}

	@Override
	public void stickerSelected(Sticker seletedItem) {
		panel = img_sticker_edit.getImageTransformPanel();
		// The transform panel is shared by the canvas, so this setting applies to whichever
		// sticker is now selected.
		if (seletedItem instanceof SmallTextSticker) {

			panel.setPicture(false);
		}
		img_sticker_edit.selected();
		if (seletedItem instanceof SmallTextSticker) {
			textSticker = (SmallTextSticker) seletedItem;
		}
		// The touch result is set true on a later handler pass, after the canvas has marked the
		// selection.
		handler.post(new Runnable() {
			@Override
			public void run() {
				img_sticker_edit.setTouchResult(true);
			}
		});

	}

	@Override
	public void editButtonClicked() {
		// Only text stickers are removed here; for other types the touch result is still reset.
		Sticker sticker = img_sticker_edit.getCurRemoveSticker();
		if (sticker != null) {
			if (sticker instanceof SmallTextSticker) {

				((SmallTextSticker) sticker).releaseImage();
				// The previously tracked text sticker is released too when it is a different
				// object from the one being removed, and tracking is then cleared.
				if (textSticker != null && textSticker != sticker) {
					textSticker.releaseImage();
				}
				textSticker = null;
				img_sticker_edit.removeCurSelectedSticker();
				if (onStickerRemoveListener != null) {
					onStickerRemoveListener.dataChanged();
				}
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					img_sticker_edit.setTouchResult(false);
					invalidate();
				}
			});
		}
		System.gc();
	}

	@Override
	public void noStickerSelected() {

		img_sticker_edit.cancelSelected();
		// The touch result goes back to false 200 ms after the selection is cancelled.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				img_sticker_edit.setTouchResult(false);
			}
		}, 200);

	}

	@Override
	public void onDoubleClicked() {

		// Editing is forwarded only when the tracked text sticker is the canvas's current sticker
		// and an activity has been set.
		if (img_sticker_edit != null && textSticker != null
				&& textSticker == img_sticker_edit.getCurRemoveSticker()) {
			if (textSticker != null && activity != null) {

				activity.editTextSticker(textSticker.getTextDrawer());
			}
		}

	}

	@Override
	public void onImageDown(Sticker downItem) {
		panel = img_sticker_edit.getImageTransformPanel();
		if (downItem instanceof SmallTextSticker) {

			panel.setPicture(false);
		}

	}

	public void updateWatermarkSticker() {
		try {
			if (textSticker != null) {
				// The text sticker redraws its bitmap first, and the canvas's current sticker is
				// then resized to the new width and height; any exception is printed and
				// swallowed.
				textSticker.updateBitmap();
				int bmWidth = textSticker.getWidth();
				int bmHeight = textSticker.getHeight();
				img_sticker_edit.replaceCurrentStickerSize(bmWidth, bmHeight);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setActivity(PreViewActivity activity) {
		this.activity = activity;
	}

	public StickerCanvasView getSurfaceView() {
		return img_sticker_edit;
	}

	public void setStickerCopy() {
		panel = img_sticker_edit.getImageTransformPanel();
		List<StickerRenderable> lisitemp = img_sticker_edit.getStickers();
		if (panel != null) {
			// Each text sticker found sets the same shared panel, so one text sticker in the list
			// is enough to disable the picture flag and apply the fixed border color.
			for (StickerRenderable temprenderable : lisitemp) {
				Sticker tempsicker = temprenderable.getSticker();
				if (tempsicker instanceof SmallTextSticker) {
					panel.setPicture(false);
					panel.setBorderColor((Color.parseColor("#F8E81C")));
				}
			}
		}

	}

	public void removeAllStickers() {
		img_sticker_edit.clearStickers();
		img_sticker_edit.invalidate();
		// Cancels any selection and resets the touch result after its delay, then notifies the
		// listener once.
		noStickerSelected();
		if (onStickerRemoveListener != null) {
			onStickerRemoveListener.dataChanged();
		}
	}

	public void setOnStickerRemoveListener(
			OnStickerRemoveListener onStickerRemoveListener) {
		this.onStickerRemoveListener = onStickerRemoveListener;
	}

	public interface OnStickerRemoveListener {
		void dataChanged();
	}
}
