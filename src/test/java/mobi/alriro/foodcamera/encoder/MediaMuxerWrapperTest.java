/*
 * Checks that MediaMuxerWrapper, with one encoder added, reports started only after the second
 * start() and stops only on the second stop(), and that only samples written between those calls
 * reach the output file.
 */
package mobi.alriro.foodcamera.encoder;

import static org.junit.Assert.*;

import android.media.MediaCodec;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediaMuxerWrapperTest {
    @Test
    public void muxesOnlyBetweenSecondStartAndLastStop() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.mp4");
        MediaMuxerWrapper muxer = new MediaMuxerWrapper(null, out.getPath());
        muxer.addEncoder(new MediaEncoder() {});
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        int track = muxer.addTrack(format);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Offset 0, size 3, presentation time 0 and no flags, so each write sends all three bytes.
        info.set(0, 3, 0, 0);
        assertFalse(muxer.start());
        // Written before the muxer has started, so these bytes must not reach the file.
        muxer.writeSampleData(track, ByteBuffer.wrap(new byte[]{9, 9, 9}), info);
        assertTrue(muxer.start());
        // No track can be added once the muxer has started.
        assertThrows(IllegalStateException.class, () -> muxer.addTrack(format));
        muxer.writeSampleData(track, ByteBuffer.wrap(new byte[]{1, 2, 3}), info);
        muxer.stop();
        assertTrue(muxer.isStarted());
        muxer.stop();
        assertFalse(muxer.isStarted());
        // The file holds only the bytes written while the muxer was started.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(out.toPath()));
    }
}
