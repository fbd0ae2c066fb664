package mobi.alriro.foodcamera.utils;

/**
 * A save job run on a worker thread; it tells its listener when the file is written.
 */
public abstract class ImageSaver implements Runnable {

    protected SaveDownListener saveDownListener;

    public interface SaveDownListener {
        /** Called on the saver's thread once the save has finished. */
        void onSaveDown();
    }

    public void setSaveDownListener(SaveDownListener listener) {
        saveDownListener = listener;
    }
}
