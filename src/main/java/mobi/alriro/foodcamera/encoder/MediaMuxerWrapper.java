/*
 * Wraps one MediaMuxer that writes an MPEG-4 file to the given path and is shared by encoders
 * under this object's lock. Tracks must be added before the muxer starts. The muxer starts only on
 * the second start call, and samples written before then are dropped. Each stop call lowers the
 * same counter, and once the muxer is released the wrapper cannot be started again.
 */
package mobi.alriro.foodcamera.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 这个类一次性使用:
 * 视频和音频的编码器
 * 同步 音频和视频轨
 * 你不能重用
 */
public class MediaMuxerWrapper {
    private static final boolean DEBUG = false;

    private static final String TAG = "MediaMuxerWrapper";

    private static final String DIR_NAME = "AVRecSample";

    private String mOutputPath;
    private final MediaMuxer mMediaMuxer;

    private int mEncoderCount;
    private int mStatredCount;
    private boolean mIsStarted;

    private MediaEncoder mAudioEncoder;


    public MediaMuxerWrapper(String ext,String opath) throws IOException {
        if (TextUtils.isEmpty(ext)) ext = ".mp4";
        try {
            mOutputPath = opath;
        } catch (final NullPointerException e) {
            throw new RuntimeException("This app has no permission of writing external storage");
        }
        mMediaMuxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mEncoderCount = mStatredCount = 0;
        mIsStarted = false;

    }

    public String getOutputPath() {
        return mOutputPath;
    }

    public synchronized boolean isStarted() {
        return mIsStarted;
    }

    /**
     * 添加编码器
     */

    public void addEncoder(final MediaEncoder encoder) {

            mAudioEncoder = encoder;

    }

    /**
     * 开始混合，两路编码器都启动后才启动混合器
     */
    synchronized boolean start() {
        // One start call is expected per encoder. A third call raises the count to 3 and does not
        // restart the muxer.
        mStatredCount++;
        if (mStatredCount == 2) {
            mMediaMuxer.start();
            mIsStarted = true;
            // Wakes any threads waiting on this object's monitor for the muxer to start.
            notifyAll();
        }
        return mIsStarted;
    }

    /**
     * 如果所有编码器已经停止，将停止混合器
     */
    synchronized void stop() {
        // The muxer is stopped and released once the count reaches zero or below. Stop errors
        // are only printed, so callers never see them, and the release still happens.
        mStatredCount--;
        if (mStatredCount <= 0) {
            try {
                mMediaMuxer.stop();
            }catch (Exception e){
                e.printStackTrace();
            }
            mMediaMuxer.release();
            mIsStarted = false;
        }
    }

    /**
     * 添加轨道，muxer分配并返回一个轨道索引
     * 你只能add一个音频和一个视频
     *
     * @param format 轨道格式
     * @return 轨道索引
     */
    synchronized int addTrack(final MediaFormat format) {
        // MediaMuxer only accepts tracks before start, so a late addTrack is rejected here under
        // the same lock.
        if (mIsStarted)
            throw new IllegalStateException("muxer already started");
        return mMediaMuxer.addTrack(format);
    }

    /**
     * 将写入muxer
     */
    synchronized void writeSampleData(final int trackIndex, final ByteBuffer byteBuf, final MediaCodec.BufferInfo bufferInfo) {
        // Uses the same counter as start, so with one start call (count 1) the sample is silently
        // discarded rather than written.
        if (mStatredCount >= 2) {
            mMediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        }
    }


}
