package mobi.alriro.lib.bitmap.output.save;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import mobi.alriro.lib.packages.AppPackages;

/**
 * Folders SaveToSD saves into.
 */
public enum SaveDIR {
    /** The app's folder on external storage, e.g. &lt;external storage&gt;/FoodCam. */
    APPDIR;

    File getFolder(Context context) {
        return new File(Environment.getExternalStorageDirectory(),
                AppPackages.getAppName(context.getPackageName()));
    }
}
