package mobi.alriro.lib.filter.gpu.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

/**
 * Shows the camera's live frames through a filter on a GLSurfaceView, and renders bitmaps through a
 * filter off screen ({@link #getBitmapWithFilterApplied}).
 */
public class GPUImage {

    private final GPUImageRenderer renderer = new GPUImageRenderer(new GPUImageFilter());
    private GLSurfaceView glSurfaceView;

    public GPUImage(Context context) {
    }

    /**
     * Makes {@code view} draw this GPUImage's picture (an OpenGL ES 2.0 view; call before the view is
     * attached). With {@code renderContinuously} false it draws only when asked: on each camera
     * frame and each change of filter.
     */
    public void setGLSurfaceView(GLSurfaceView view, boolean renderContinuously) {
        glSurfaceView = view;
        view.setEGLContextClientVersion(2);
        view.setRenderer(renderer);
        view.setRenderMode(renderContinuously
                ? GLSurfaceView.RENDERMODE_CONTINUOUSLY : GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        view.requestRender();
    }

    /**
     * Starts {@code camera}'s preview into the view: each frame is mirrored as asked (across the
     * frame's own axes), turned clockwise by {@code degrees} (0, 90, 180 or 270) and drawn through
     * the current filter. Call after {@link #setGLSurfaceView} and after the camera's preview size is
     * set.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        renderer.setUpSurfaceTexture(camera, new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                glSurfaceView.requestRender();
            }
        });
        renderer.setRotationCamera(Rotation.fromInt(degrees), flipHorizontal, flipVertical,
                size.width, size.height);
        glSurfaceView.requestRender();
    }

    /** Draws the preview through {@code filter} from the next frame on. */
    public void setFilter(GPUImageFilter filter) {
        renderer.setFilter(filter);
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    /**
     * Renders {@code bitmap} through {@code filter} in an off-screen EGL pbuffer on the calling
     * thread (one with no GL context of its own) and returns the result as a new ARGB_8888 bitmap of
     * the same size, or null when EGL can't give a pbuffer that size or GL reports an error. The
     * filter is destroyed afterwards, so it can be used again.
     */
    public static Bitmap getBitmapWithFilterApplied(Bitmap bitmap, GPUImageFilter filter) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            return null;
        }
        int[] configAttributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        if (!EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, configCount, 0)
                || configCount[0] == 0) {
            return null;
        }
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                contextAttributes, 0);
        if (context == null || context.equals(EGL14.EGL_NO_CONTEXT)) {
            return null;
        }
        int[] surfaceAttributes = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0], surfaceAttributes, 0);
        if (surface == null || surface.equals(EGL14.EGL_NO_SURFACE)) {
            EGL14.eglDestroyContext(display, context);
            return null;
        }

        try {
            if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
                return null;
            }
            // The picture is uploaded with its top row at t = 0 and drawn without turning, so the
            // framebuffer's first row (GL's bottom) holds the top row, and glReadPixels gives the
            // rows in bitmap order.
            int texture = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE);
            filter.init();
            filter.onOutputSizeChanged(width, height);
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            filter.onDraw(texture,
                    TextureRotationUtil.toBuffer(TextureRotationUtil.CUBE),
                    TextureRotationUtil.toBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION));

            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4)
                    .order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                    pixels);
            // E.g. a picture larger than GL_MAX_TEXTURE_SIZE: GL draws nothing and says so here.
            int error = GLES20.glGetError();
            filter.destroy();
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            if (error != GLES20.GL_NO_ERROR) {
                return null;
            }

            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            pixels.position(0);
            result.copyPixelsFromBuffer(pixels);
            return result;
        } finally {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
        }
    }
}
