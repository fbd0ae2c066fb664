/*
 * Keeps a preview filter and a recording filter in step, so recorded video gets the same effect as
 * the camera preview. The static factories create each filter and register it on the most recently
 * constructed wrapper, held in a static field. The recording factory also copies the preview's
 * filter type and its matching curve, ACV or lookup resource. Every SuperFilterInterface setter is
 * then forwarded to whichever of the two filters is registered. A wrapper must exist before the
 * factories run, or the filters are returned unregistered.
 */
package mobi.alriro.foodcamera.filters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;

import mobi.alriro.foodcamera.application.FoodCameraApplication;
import mobi.alriro.lib.filter.gpu.util.Rotation;

public class GPUCameraSuperFilterWrap implements SuperFilterInterface{

    // 相机实时效果渲染器
	private GPUCameraSuperFilter previewFilter;
    // 视频保存采样效果渲染器
	private GPUCameraSuperFilter recordingFilter;
	
	/** 用于持有用外部传值方式创造的滤镜效果引用 */
	private static GPUCameraSuperFilterWrap sFilterWrap;

	/**
	 * Each new wrapper replaces the static reference, so later factory calls register their
	 * filters only on the newest wrapper.
	 */
	public GPUCameraSuperFilterWrap() {
		sFilterWrap = this;
	}
	
	public void setPreviewFilter(GPUCameraSuperFilter previewFilter) {
		this.previewFilter = previewFilter;
	}

	public void setRecordingFilter(GPUCameraSuperFilter recordingFilter) {
		this.recordingFilter = recordingFilter;
	}

	/**
	 * 为预览画面创建滤镜
	 */
	public static GPUCameraSuperFilter CreatePreviewFilter() {
		GPUCameraSuperFilter filter = new GPUCameraSuperFilter();
		// New preview filters start at type 0; later changes arrive through the wrapper's
		// setFilterType.
		filter.setFilterType(0);
		if (sFilterWrap != null) {
			sFilterWrap.setPreviewFilter(filter);
		}
		return filter;
	}
	
	/**
	 * 为保存视频创建滤镜，并复制预览滤镜的设置
	 */
	public static GPUCameraSuperFilter CreateRecordingFilter() {
		GPUCameraSuperFilter filter = new GPUCameraSuperFilter();
		// Only the recording filter is created with setVignette(1); the preview factory makes no
		// such call.
		filter.setVignette(1);
		if (sFilterWrap != null) {
			sFilterWrap.setRecordingFilter(filter);

			// CreatePreviewFilter must have registered a preview filter on this wrapper first;
			// otherwise previewFilter is null and the getFilterType call throws.
			GPUCameraSuperFilter previewFilter = sFilterWrap.previewFilter;

			filter.setFilterType(previewFilter.getFilterType());

			// Only the resources the preview's type uses are copied. Type 1 copies one curve
			// bitmap and type 2 copies two. Type 3 reloads the ACV file from its stored path, and
			// type 4 copies the lookup image. Any other type copies nothing beyond the type
			// itself.
			switch (previewFilter.getFilterType()) {
			case 1:
				filter.setCurveImage1(previewFilter.getCurveImage1());
				break;
			case 2:
				filter.setCurveImage1(previewFilter.getCurveImage1());
				filter.setCurveImage2(previewFilter.getCurveImage2());
				break;
			case 3:
				// Depends on FoodCameraApplication.context, which is set in the application's
				// onCreate.
				filter.setAcvCurveFile(
						FoodCameraApplication.context.getResources(),
						previewFilter.getAcvFiltePath());
				break;
			case 4:
				filter.setLookUpIamge(
						previewFilter.getLookUpImage());
				break;
			}
		}
		return filter;
	}

	/**
	 * Each setter forwards to the preview filter, then the recording filter, skipping one not yet
	 * registered. Settings such as mixture percent, vignette or rotation made before the recording
	 * filter exists are not carried over by CreateRecordingFilter.
	 */
	@Override
	public void setCurveImage1(Bitmap curveImage1) {
		if (previewFilter != null) {
			previewFilter.setCurveImage1(curveImage1);
		}
		if (recordingFilter != null) {
			recordingFilter.setCurveImage1(curveImage1);
		}
	}

	@Override
	public void setCurveImage2(Bitmap curveImage2) {
		if (previewFilter != null) {
			previewFilter.setCurveImage2(curveImage2);
		}
		if (recordingFilter != null) {
			recordingFilter.setCurveImage2(curveImage2);
		}
	}
	
	@Override
	public void setStickerBitmap(Bitmap bitmap) {
		if (previewFilter != null) {
			previewFilter.setStickerBitmap(bitmap);
		}
		if (recordingFilter != null) {
			recordingFilter.setStickerBitmap(bitmap);
		}
	}

	@Override
	public void setAcvCurveFile(Resources resources, String resUrl) {
		if (previewFilter != null) {
			previewFilter.setAcvCurveFile(resources, resUrl);
		}
		if (recordingFilter != null) {
			recordingFilter.setAcvCurveFile(resources, resUrl);
		}
	}

	@Override
	public void setRotation(Rotation rotation, boolean flipHorizontal,
			boolean flipVertical) {
		if (previewFilter != null) {
			previewFilter.setRotation(rotation, flipHorizontal, flipVertical);
		}
		if (recordingFilter != null) {
			recordingFilter.setRotation(rotation, flipHorizontal, flipVertical);
		}
	}
	
	/**
	 * The sticker texture's rotation is set apart from setRotation, so content and sticker can be
	 * oriented differently.
	 */
	@Override
	public void setStickerRotation(Rotation rotation, boolean flipHorizontal,
			boolean flipVertical) {
		if (previewFilter != null) {
			previewFilter.setStickerRotation(rotation, flipHorizontal, flipVertical);
		}
		if (recordingFilter != null) {
			recordingFilter.setStickerRotation(rotation, flipHorizontal, flipVertical);
		}
	}

	@Override
	public void setFilterType(int filterType) {
		if (previewFilter != null) {
			previewFilter.setFilterType(filterType);
		}
		if (recordingFilter != null) {
			recordingFilter.setFilterType(filterType);
		}
	}

	@Override
	public void setMixturePercent(float mixturePercent) {
		if (previewFilter != null) {
			previewFilter.setMixturePercent(mixturePercent);
		}
		if (recordingFilter != null) {
			recordingFilter.setMixturePercent(mixturePercent);
		}
	}

	@Override
	public void setVignetteCenter(PointF vignetteCenter){
		if (previewFilter != null) {
			previewFilter.setVignetteCenter(vignetteCenter);
		}
		if (recordingFilter != null) {
			recordingFilter.setVignetteCenter(vignetteCenter);
		}
	}

	@Override
	public void setVignetteStart(float vignetteStart){
		if (previewFilter != null) {
			previewFilter.setVignetteStart(vignetteStart);
		}
		if (recordingFilter != null) {
			recordingFilter.setVignetteStart(vignetteStart);
		}
	}

	@Override
	public void setVignetteEnd(float vignetteEnd){
		if (previewFilter != null) {
			previewFilter.setVignetteEnd(vignetteEnd);
		}
		if (recordingFilter != null) {
			recordingFilter.setVignetteEnd(vignetteEnd);
		}
	}

	@Override
	public void setInvert(boolean isInvert){
		if (previewFilter != null) {
			previewFilter.setInvert(isInvert);
		}
		if (recordingFilter != null) {
			recordingFilter.setInvert(isInvert);
		}
	}

	@Override
	public void setVignette(int n){
		if (previewFilter != null) {
			previewFilter.setVignette(n);
		}
		if (recordingFilter != null) {
			recordingFilter.setVignette(n);
		}
	}

	@Override
	public void setIsStickerImage(int n){
		if (previewFilter != null) {
			previewFilter.setIsStickerImage(n);
		}
		if (recordingFilter != null) {
			recordingFilter.setIsStickerImage(n);
		}
	}


	@Override
	public void setStickerMat(float[] mat){
		if (previewFilter != null) {
			previewFilter.setStickerMat(mat);
		}
		if (recordingFilter != null) {
			recordingFilter.setStickerMat(mat);
		}
	}

	/**
	 * The lookup image also survives into a recording filter created later, because
	 * CreateRecordingFilter copies it for type 4.
	 */
	@Override
	public void setLookUpIamge(Bitmap lookUpIamge){
		if (previewFilter != null) {
			previewFilter.setLookUpIamge(lookUpIamge);
		}
		if (recordingFilter != null) {
			recordingFilter.setLookUpIamge(lookUpIamge);
		}
	}
	
}
