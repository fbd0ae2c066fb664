/*
 * Stand-in for the Fabric SDK (a crash and analytics service no registry serves): with() only
 * notes in the log which kits the app started.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "stand-in kit " + kit.getClass().getSimpleName());
        }
    }
}
