package mobi.alriro.lib.filter.gpu.father;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;

/**
 * One OpenGL ES 2.0 shader pass: draws a texture through a vertex and a fragment shader. This plain
 * one draws its input unchanged; subclasses give other shaders and set their own uniforms in
 * {@link #onDrawArraysPre()}. All methods but the constructors run on the GL thread.
 */
public class GPUImageFilter {

    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";

    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    private final String vertexShader;
    private final String fragmentShader;
    private int program;
    private int attribPosition;
    private int attribTextureCoordinate;
    private int uniformTexture;
    private int outputWidth;
    private int outputHeight;
    private boolean initialized;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /** Builds the GL objects of this pass in the current context. */
    public final void init() {
        onInit();
        initialized = true;
    }

    protected void onInit() {
        program = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        attribPosition = GLES20.glGetAttribLocation(program, "position");
        attribTextureCoordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        uniformTexture = GLES20.glGetUniformLocation(program, "inputImageTexture");
    }

    /** Frees the GL objects of this pass; {@link #init()} may build them again later. */
    public final void destroy() {
        initialized = false;
        GLES20.glDeleteProgram(program);
        program = 0;
        onDestroy();
    }

    protected void onDestroy() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** The size in pixels of what this pass draws into. */
    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    /**
     * Draws texture {@code textureId} into the bound framebuffer: {@code cubeBuffer} holds the four
     * corners of a triangle strip, {@code textureBuffer} their texture coordinates.
     */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!initialized) {
            return;
        }
        GLES20.glUseProgram(program);

        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(attribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0,
                textureBuffer);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), textureId);
        GLES20.glUniform1i(uniformTexture, 0);

        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        GLES20.glBindTexture(getTextureTarget(), 0);
    }

    /** Called with the program in use and the input bound to unit 0, just before drawing. */
    protected void onDrawArraysPre() {
    }

    /** The kind of texture the input is: GL_TEXTURE_2D here. */
    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    protected int getProgram() {
        return program;
    }
}
