/*
 * Builds, once per process, the fixed list of filters on offer, each with its name, GPU filter
 * type and icon, and hands out entries by position.
 */
package mobi.alriro.foodcamera.resources.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.foodcamera.R;
import mobi.alriro.foodcamera.resources.res.FilterRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * The filters the camera and preview screens offer, in bar order (no filter first); one list per
 * process.
 */
public class FilterItemManager {

    private static FilterItemManager instance;

    private final List<FilterRes> resList = new ArrayList<>();

    /**
     * Runs once. It is given the application context, so the cached entries, which keep the
     * context to decode icons, don't hold an activity.
     */
    private FilterItemManager(Context context) {
        resList.add(new FilterRes(context, "Original", GPUFilterType.NOFILTER, R.mipmap.filter_icon_original));
        resList.add(new FilterRes(context, "Sepia", GPUFilterType.SEPIA, R.mipmap.filter_icon_sepia));
        resList.add(new FilterRes(context, "Mono", GPUFilterType.GRAYSCALE, R.mipmap.filter_icon_mono));
        resList.add(new FilterRes(context, "Vivid", GPUFilterType.SATURATION, R.mipmap.filter_icon_vivid));
        resList.add(new FilterRes(context, "Warm", GPUFilterType.WARM, R.mipmap.filter_icon_warm));
    }

    /**
     * Synchronized so that two threads asking first still share one instance; contexts passed on
     * later calls are ignored.
     */
    public static synchronized FilterItemManager getInstance(Context context) {
        if (instance == null) {
            instance = new FilterItemManager(context.getApplicationContext());
        }
        return instance;
    }

    public int getCount() {
        return resList.size();
    }

    /**
     * Index 0 is the no-filter entry; an index outside 0..getCount()−1 throws.
     */
    public FilterRes getRes(int index) {
        return resList.get(index);
    }
}
