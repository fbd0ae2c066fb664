package mobi.alriro.lib.bitmap.output.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ShareToNoTagApp {

    /**
     * Lets the user pick any app to send the image to (no text attached).
     */
    public static void shareImageFromUri(Activity activity, Uri uri) {
        Intent intent = ShareToApp.imageIntent(activity, uri);
        if (intent == null) {
            return;
        }
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }
}
