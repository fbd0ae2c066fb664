package mobi.alriro.lib.bitmap.output.share;

import android.app.Activity;
import android.net.Uri;

import mobi.alriro.lib.packages.OtherAppPackages;

public class ShareToInstagram {

    /**
     * Sends the image to Instagram; withTag adds the app's hashtag (ShareTag) as the caption.
     */
    public static void shareImageFromUri(Activity activity, Uri uri, boolean withTag) {
        String text = withTag ? ShareTag.getDefaultTag(activity) : null;
        ShareToApp.shareImageFromUri(activity, OtherAppPackages.instagramPackage, null, text, uri);
    }
}
