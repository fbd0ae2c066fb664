/*
 * Reads and writes single booleans in a private SharedPreferences file named by the caller.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;

/**
 * Booleans kept in the SharedPreferences file of the given name.
 */
public class PreferencesUtil {

    public static boolean getBoolean(Context context, String file, String key) {
        // A key never saved reads as false.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void save(Context context, String file, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
