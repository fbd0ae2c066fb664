package mobi.alriro.lib.filter.gpu.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Vertex and texture coordinates for drawing a texture over the whole viewport as a triangle strip.
 * Texture coordinates follow GL: (0, 0) is the corner drawn at the bottom left when not turned.
 */
public final class TextureRotationUtil {

    /** The viewport's corners: bottom left, bottom right, top left, top right. */
    public static final float[] CUBE = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    };

    /** Each corner of {@link #CUBE} takes the same corner of the texture. */
    public static final float[] TEXTURE_NO_ROTATION = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    };

    private static final float[] TEXTURE_ROTATED_90 = {
            1f, 0f,
            1f, 1f,
            0f, 0f,
            0f, 1f,
    };

    private static final float[] TEXTURE_ROTATED_180 = {
            1f, 1f,
            0f, 1f,
            1f, 0f,
            0f, 0f,
    };

    private static final float[] TEXTURE_ROTATED_270 = {
            0f, 1f,
            0f, 0f,
            1f, 1f,
            1f, 0f,
    };

    private TextureRotationUtil() {
    }

    /**
     * Texture coordinates for {@link #CUBE} that show the texture mirrored across its own axes
     * (horizontal: s, vertical: t) and then turned clockwise by {@code rotation}.
     */
    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] turned;
        switch (rotation) {
            case ROTATION_90:
                turned = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                turned = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                turned = TEXTURE_ROTATED_270;
                break;
            default:
                turned = TEXTURE_NO_ROTATION;
                break;
        }
        float[] coordinates = turned.clone();
        for (int i = 0; i < coordinates.length; i += 2) {
            if (flipHorizontal) {
                coordinates[i] = 1f - coordinates[i];
            }
            if (flipVertical) {
                coordinates[i + 1] = 1f - coordinates[i + 1];
            }
        }
        return coordinates;
    }

    /** A direct buffer holding {@code values}, positioned at 0. */
    public static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
