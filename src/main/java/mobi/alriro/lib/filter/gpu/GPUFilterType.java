package mobi.alriro.lib.filter.gpu;

/**
 * The filters that the app offers; NOFILTER draws the picture unchanged.
 */
public enum GPUFilterType {
    NOFILTER,
    SEPIA,
    GRAYSCALE,
    SATURATION,
    WARM
}
