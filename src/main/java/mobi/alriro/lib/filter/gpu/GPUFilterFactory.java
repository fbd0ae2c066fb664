/*
 * Keeps fixed nine-value colour tables as static arrays. Each call wraps the table for the
 * requested type in a new GPUImageColorMatrixFilter; a type without a table gets a plain
 * GPUImageFilter. The same array object goes to every filter of that type.
 */
package mobi.alriro.lib.filter.gpu;

import android.content.Context;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.filter.GPUImageColorMatrixFilter;

/**
 * Makes the filter for each {@link GPUFilterType}.
 */
public class GPUFilterFactory {

    /**
     * Rows sum to 1.351, 1.203 and 0.937.
     */
    private static final float[] SEPIA = {
            0.393f, 0.769f, 0.189f,
            0.349f, 0.686f, 0.168f,
            0.272f, 0.534f, 0.131f,
    };

    /**
     * All three rows hold the same weights, which sum to 1.0 (0.299 + 0.587 + 0.114).
     */
    private static final float[] GRAYSCALE = {
            0.299f, 0.587f, 0.114f,
            0.299f, 0.587f, 0.114f,
            0.299f, 0.587f, 0.114f,
    };

    /** Saturation 1.5: 1.5 · identity − 0.5 · luminance weights (0.3086, 0.6094, 0.0820). */
    private static final float[] VIVID = {
            1.3457f, -0.3047f, -0.0410f,
            -0.1543f, 1.1953f, -0.0410f,
            -0.1543f, -0.3047f, 1.4590f,
    };

    /**
     * Rows sum to 1.15, 1.02 and 0.85; only the first row mixes in a second term.
     */
    private static final float[] WARM = {
            1.10f, 0.05f, 0f,
            0f, 1.02f, 0f,
            0f, 0f, 0.85f,
    };

    /** A new filter for {@code type}; NOFILTER draws the picture unchanged. */
    public static GPUImageFilter createFilterForType(Context context, GPUFilterType type) {
        // A null type throws NullPointerException from this enum switch.
        switch (type) {
            case SEPIA:
                return new GPUImageColorMatrixFilter(SEPIA);
            case GRAYSCALE:
                return new GPUImageColorMatrixFilter(GRAYSCALE);
            case SATURATION:
                return new GPUImageColorMatrixFilter(VIVID);
            case WARM:
                return new GPUImageColorMatrixFilter(WARM);
            // NOFILTER, and any type without a case above, ends up here.
            default:
                return new GPUImageFilter();
        }
    }
}
