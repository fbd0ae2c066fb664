package mobi.alriro.foodcamera.encoder;

/**
 * An encoder for one track of a {@link MediaMuxerWrapper}'s output. The app records no video, so
 * this is the type alone.
 */
public abstract class MediaEncoder {
}
