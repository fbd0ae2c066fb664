package mobi.alriro.lib.bitmap.output.save;

import android.net.Uri;

/**
 * The outcome of SaveToSD.saveImage, told on the main thread.
 */
public interface SaveDoneListener {

    /** The image was written to this file; the uri is the file's uri. */
    void onSaveDone(String path, Uri uri);

    void onSavingException(Exception e);
}
