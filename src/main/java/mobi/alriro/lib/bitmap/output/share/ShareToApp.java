package mobi.alriro.lib.bitmap.output.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

/**
 * Sends an image to one app. The other share classes go through here.
 */
public class ShareToApp {

    /**
     * Sends the image at uri to the app with that package, with the subject and text when not null.
     * Without an image, or when the app isn't installed, shows a short toast instead.
     */
    public static void shareImageFromUri(Activity activity, String packageName, String subject, String text, Uri uri) {
        Intent intent = imageIntent(activity, uri);
        if (intent == null) {
            return;
        }
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity, "App not installed", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.setPackage(packageName);
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        activity.startActivity(intent);
    }

    /**
     * ACTION_SEND of the image at uri, or null after a short toast when uri is null.
     */
    static Intent imageIntent(Activity activity, Uri uri) {
        if (uri == null) {
            Toast.makeText(activity, "No image to share", Toast.LENGTH_SHORT).show();
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        return intent;
    }
}
