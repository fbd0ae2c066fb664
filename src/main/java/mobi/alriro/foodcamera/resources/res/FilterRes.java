package mobi.alriro.foodcamera.resources.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * One filter of the filter bar: its shown name, the GPU filter it stands for and its icon.
 */
public class FilterRes {

    private final Context context;
    private final String name;
    private final GPUFilterType gpuFilterType;
    private final int iconResId;

    public FilterRes(Context context, String name, GPUFilterType gpuFilterType, int iconResId) {
        this.context = context;
        this.name = name;
        this.gpuFilterType = gpuFilterType;
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    public GPUFilterType getGpuFilterType() {
        return gpuFilterType;
    }

    /** A newly decoded icon on each call; the caller owns (and may recycle) it. */
    public Bitmap getIconBitmap() {
        return BitmapFactory.decodeResource(context.getResources(), iconResId);
    }
}
