/*
 * Draws an external (OES) texture with its coordinates passed through a 4×4 transform. The matrix
 * is held in a field, replaced by setTextureTransform and uploaded on each draw, while
 * getTextureTarget makes the base class bind the input to the external target rather than
 * GL_TEXTURE_2D.
 */
package mobi.alriro.lib.filter.gpu.core;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Draws an external (OES) texture, such as a camera's SurfaceTexture, unchanged: the first pass of
 * the camera preview, which turns the frame into an ordinary texture for the chosen filter.
 */
class GPUImageExternalTextureFilter extends GPUImageFilter {

    /**
     * Multiplies each texture coordinate, as a vec4, by the transform and keeps x and y.
     */
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 textureTransform;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    /**
     * Starts as identity, so a draw before the first setTextureTransform samples at the
     * coordinates as given.
     */
    private final float[] textureTransform = new float[16];
    private int uniformTextureTransform;

    GPUImageExternalTextureFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        Matrix.setIdentityM(textureTransform, 0);
    }

    /** The SurfaceTexture's transform matrix for the latest frame. */
    void setTextureTransform(float[] transform) {
        // Copies the 16 values, so later writes to the caller's array change nothing here.
        System.arraycopy(transform, 0, textureTransform, 0, 16);
    }

    @Override
    protected void onInit() {
        super.onInit();
        uniformTextureTransform = GLES20.glGetUniformLocation(getProgram(), "textureTransform");
    }

    @Override
    protected void onDrawArraysPre() {
        // Sent on every draw, since the matrix can change from frame to frame.
        GLES20.glUniformMatrix4fv(uniformTextureTransform, 1, false, textureTransform, 0);
    }

    @Override
    protected int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }
}
