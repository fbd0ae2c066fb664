package mobi.alriro.lib.bitmap.output.share;

import android.app.Activity;
import android.net.Uri;

import mobi.alriro.lib.packages.OtherAppPackages;

public class ShareToFacebook {

    /**
     * Sends the image to the Facebook app.
     */
    public static void shareImageFromUri(Activity activity, Uri uri) {
        ShareToApp.shareImageFromUri(activity, OtherAppPackages.facebookPackage, null, null, uri);
    }

    /**
     * Sends the image to Facebook Messenger.
     */
    public static void shareImageToMessageFromUri(Activity activity, Uri uri) {
        ShareToApp.shareImageFromUri(activity, OtherAppPackages.messengerPackage, null, null, uri);
    }
}
