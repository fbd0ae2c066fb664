package mobi.alriro.lib.filter.gpu.filter;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Maps each pixel's colour through a 3×3 matrix: (r', g', b') = matrix · (r, g, b); alpha stays.
 */
public class GPUImageColorMatrixFilter extends GPUImageFilter {

    // A row-major array read as a GLSL mat3 (column-major) is the transpose, so the shader multiplies
    // the colour from the left: rgb * M^T = M · rgb.
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform mat3 colorMatrix;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(clamp(color.rgb * colorMatrix, 0.0, 1.0), color.a);\n"
            + "}\n";

    private final float[] matrix;
    private int uniformColorMatrix;

    /**
     * @param matrix nine values, row by row: the first row makes the new red
     */
    public GPUImageColorMatrixFilter(float[] matrix) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.matrix = matrix.clone();
    }

    @Override
    protected void onInit() {
        super.onInit();
        uniformColorMatrix = GLES20.glGetUniformLocation(getProgram(), "colorMatrix");
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniformMatrix3fv(uniformColorMatrix, 1, false, matrix, 0);
    }
}
