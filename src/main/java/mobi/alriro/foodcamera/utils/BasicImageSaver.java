/*
 * Writes the given JPEG bytes unchanged to a file and then notifies the save listener, as a
 * Runnable for a worker thread.
 */
package mobi.alriro.foodcamera.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the camera's JPEG bytes to a file as they are, then calls the listener.
 */
public class BasicImageSaver extends ImageSaver {

    private final byte[] jpeg;
    private final File file;

    public BasicImageSaver(byte[] jpeg, File file) {
        this.jpeg = jpeg;
        this.file = file;
    }

    @Override
    public void run() {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(jpeg);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached once the stream is closed, on success and after an IOException alike; failures
        // are only printed.
        if (saveDownListener != null) {
            saveDownListener.onSaveDown();
        }
    }
}
