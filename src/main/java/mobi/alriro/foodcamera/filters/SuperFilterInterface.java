/*
 * Declares the filter settings that GPUCameraSuperFilterWrap forwards to both its preview and
 * recording filters. These cover curve, lookup and ACV resources, the sticker bitmap, its rotation
 * and matrix, filter type, mixture percent, inversion and vignette parameters.
 */
package mobi.alriro.foodcamera.filters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;

import mobi.alriro.lib.filter.gpu.util.Rotation;

/**
 * Each setting is a separate call with no return value. In the wrapper's copy logic the integer
 * filter type decides which resource matters: types 1 and 2 use one and two curve bitmaps, 3 an
 * ACV file and 4 a lookup image.
 */
public interface SuperFilterInterface {

	/** 设置资源曲线滤镜中的曲线对应资源 -Curve 1 */
	public void setCurveImage1(Bitmap curveImage);

	/** 设置资源曲线滤镜中的曲线对应资源  -Curve 2 */
	public void setCurveImage2(Bitmap curveImage);

	/** 设置资源LUT滤镜中的LUT对应资源 */
	public void setLookUpIamge(Bitmap lookUpIamge);

	/** 设置贴图 */
	public void setStickerBitmap(Bitmap bitmap);

	/** 设置ACV曲线滤镜中曲线对应资源 */
	public void setAcvCurveFile(Resources resources, String resUrl);

	/** 设置输入源图片（内容）旋转90度倍数，针对输出生效 */
	public void setRotation(final Rotation rotation,
			final boolean flipHorizontal, final boolean flipVertical);

	/** 设置输入贴图纹理（内容）旋转90度倍数，针对输出生效*/
	public void setStickerRotation(final Rotation rotation,
			final boolean flipHorizontal, final boolean flipVertical);

	/** 设置滤镜类型 */
	public void setFilterType(int filterType);

	/** 设置滤镜混合率 */
	public void setMixturePercent(float mixturePercent);

	/** 设置滤镜颜色反转 */
	public void setInvert(boolean isInvert);

	/** 设置渐晕中心 */
	public void setVignetteCenter(PointF vignetteCenter);

	/** 设置渐晕参数起始值 */
	public void setVignetteStart(float vignetteStart);

	/** 设置渐晕参数终结值 */
	public void setVignetteEnd(float vignetteEnd);

	/** 设置渐晕 */
	public void setVignette(int n);

	/** 设置是否是贴图 */
	public void setIsStickerImage(int n);

	/** 设置贴图矩阵 */
	public void setStickerMat(float[] mat);
	
}
