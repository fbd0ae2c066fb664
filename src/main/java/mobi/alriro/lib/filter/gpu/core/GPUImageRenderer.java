package mobi.alriro.lib.filter.gpu.core;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

/**
 * Draws the camera's frames through the current filter onto a GLSurfaceView. The frame arrives in a
 * SurfaceTexture on an external texture; it is turned, mirrored and cropped to fill the view
 * (centre crop), then the filter draws it. Work asked for from other threads is queued and done on
 * the GL thread at the next frame.
 */
class GPUImageRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "GPUImageRenderer";

    private final Queue<Runnable> runOnDraw = new LinkedList<>();
    private final GPUImageExternalTextureFilter cameraFilter = new GPUImageExternalTextureFilter();
    private final float[] textureTransform = new float[16];
    private final FloatBuffer cubeBuffer = TextureRotationUtil.toBuffer(TextureRotationUtil.CUBE);
    private final FloatBuffer textureBuffer =
            TextureRotationUtil.toBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);

    private GPUImageFilterGroup drawFilter;
    private SurfaceTexture surfaceTexture;
    private int cameraTexture = OpenGlUtils.NO_TEXTURE;
    private int outputWidth;
    private int outputHeight;
    private int imageWidth;
    private int imageHeight;
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;

    GPUImageRenderer(GPUImageFilter filter) {
        drawFilter = new GPUImageFilterGroup(Arrays.asList(cameraFilter, filter));
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        drawFilter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        drawFilter.onOutputSizeChanged(width, height);
        adjustImageScaling();
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        runAll();
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(textureTransform);
            cameraFilter.setTextureTransform(textureTransform);
            drawFilter.onDraw(cameraTexture, cubeBuffer, textureBuffer);
        }
    }

    /**
     * Gives the camera a new SurfaceTexture to preview into and starts its preview; each new frame
     * calls {@code frameListener}.
     */
    void setUpSurfaceTexture(final Camera camera,
                             final SurfaceTexture.OnFrameAvailableListener frameListener) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    GLES20.glDeleteTextures(1, new int[]{cameraTexture}, 0);
                }
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                cameraTexture = textures[0];
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture);
                OpenGlUtils.setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
                surfaceTexture = new SurfaceTexture(cameraTexture);
                surfaceTexture.setOnFrameAvailableListener(frameListener);
                try {
                    camera.setPreviewTexture(surfaceTexture);
                    camera.startPreview();
                } catch (IOException | RuntimeException e) {
                    // The camera may have been released before the GL thread got here.
                    Log.w(TAG, "camera preview not started", e);
                }
            }
        });
    }

    /**
     * The camera frame's size as the camera delivers it, and how it is to be shown: mirrored across
     * its own axes, then turned clockwise by {@code rotation}.
     */
    void setRotationCamera(final Rotation rotation, final boolean flipHorizontal,
                           final boolean flipVertical, final int imageWidth, final int imageHeight) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GPUImageRenderer.this.rotation = rotation;
                GPUImageRenderer.this.flipHorizontal = flipHorizontal;
                GPUImageRenderer.this.flipVertical = flipVertical;
                GPUImageRenderer.this.imageWidth = imageWidth;
                GPUImageRenderer.this.imageHeight = imageHeight;
                adjustImageScaling();
            }
        });
    }

    /** Draws through {@code filter} from the next frame on; the previous filter is destroyed. */
    void setFilter(final GPUImageFilter filter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                drawFilter.destroy();
                drawFilter = new GPUImageFilterGroup(Arrays.asList(cameraFilter, filter));
                drawFilter.init();
                drawFilter.onOutputSizeChanged(outputWidth, outputHeight);
            }
        });
    }

    /** Scales the quad so that the turned frame covers the view with its aspect kept. */
    private void adjustImageScaling() {
        textureBuffer.put(TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical))
                .position(0);
        if (outputWidth == 0 || outputHeight == 0 || imageWidth == 0 || imageHeight == 0) {
            return;
        }
        float width = imageWidth;
        float height = imageHeight;
        if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
            width = imageHeight;
            height = imageWidth;
        }
        float scale = Math.max(outputWidth / width, outputHeight / height);
        float scaleX = width * scale / outputWidth;
        float scaleY = height * scale / outputHeight;
        float[] cube = new float[TextureRotationUtil.CUBE.length];
        for (int i = 0; i < cube.length; i += 2) {
            cube[i] = TextureRotationUtil.CUBE[i] * scaleX;
            cube[i + 1] = TextureRotationUtil.CUBE[i + 1] * scaleY;
        }
        cubeBuffer.put(cube).position(0);
    }

    private void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    private void runAll() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.poll().run();
            }
        }
    }
}
