/*
 * Chains filters through off-screen framebuffers: each filter but the last draws into a texture
 * that the next one reads. onDraw draws only after both init and onOutputSizeChanged have run,
 * since the latter creates those framebuffers at the output size. destroy frees the framebuffers
 * and every member filter.
 */
package mobi.alriro.lib.filter.gpu.father;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

/**
 * Runs its filters in order: each draws into a framebuffer texture that the next one reads, and the
 * last draws into the framebuffer that was bound when the group was asked to draw. The first filter
 * gets the caller's coordinates; the others copy the picture as it is.
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    /**
     * Copied, so later changes to the caller's list do not reach the group.
     */
    private final List<GPUImageFilter> filters;
    private final FloatBuffer cubeBuffer = TextureRotationUtil.toBuffer(TextureRotationUtil.CUBE);
    private final FloatBuffer textureBuffer =
            TextureRotationUtil.toBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
    /**
     * One framebuffer and texture per filter except the last; null until onOutputSizeChanged and
     * after destroy.
     */
    private int[] frameBuffers;
    private int[] frameBufferTextures;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = new ArrayList<>(filters);
    }

    @Override
    protected void onInit() {
        for (GPUImageFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    protected void onDestroy() {
        destroyFrameBuffers();
        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GPUImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        destroyFrameBuffers();
        // With two filters, as the renderer builds, this is 1; an empty list gives 0 rather than
        // -1.
        int count = Math.max(filters.size() - 1, 0);
        frameBuffers = new int[count];
        frameBufferTextures = new int[count];
        GLES20.glGenFramebuffers(count, frameBuffers, 0);
        GLES20.glGenTextures(count, frameBufferTextures, 0);
        for (int i = 0; i < count; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
            // Null data allocates an empty RGBA texture of the output size for the pass to render
            // into.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            OpenGlUtils.setTextureParameters(GLES20.GL_TEXTURE_2D);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
        }
        // Leaves the default framebuffer and no texture bound after the set-up.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void destroyFrameBuffers() {
        if (frameBuffers != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
            frameBufferTextures = null;
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!isInitialized() || frameBuffers == null) {
            return;
        }
        int[] target = new int[1];
        // Saves the caller's framebuffer, such as the pbuffer or the view's, so the last pass
        // draws there.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        int input = textureId;
        for (int i = 0; i < filters.size(); i++) {
            boolean last = i == filters.size() - 1;
            if (!last) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
            }
            // Only the first pass takes the caller's coordinates, e.g. the renderer's turned and
            // cropped ones; the intermediate texture then already holds the picture as shown, so
            // later passes use the full quad unturned.
            if (i == 0) {
                filters.get(i).onDraw(input, cubeBuffer, textureBuffer);
            } else {
                filters.get(i).onDraw(input, this.cubeBuffer, this.textureBuffer);
            }
            if (!last) {
                // The next filter reads what this pass just drew.
                input = frameBufferTextures[i];
            }
        }
    }
}
