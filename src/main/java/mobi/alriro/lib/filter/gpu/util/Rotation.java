package mobi.alriro.lib.filter.gpu.util;

/**
 * The four quarter turns of a picture, clockwise as shown on screen.
 */
public enum Rotation {
    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270;

    /**
     * The turn for a clockwise angle of 0, 90, 180 or 270 degrees.
     */
    public static Rotation fromInt(int degrees) {
        switch ((degrees % 360 + 360) % 360) {
            case 0:
                return NORMAL;
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            default:
                throw new IllegalArgumentException(degrees + " is not a quarter turn");
        }
    }
}
