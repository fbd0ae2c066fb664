package mobi.alriro.lib.bitmap.output.share;

import android.content.Context;

import mobi.alriro.lib.packages.AppPackages;

public class ShareTag {

    /**
     * The hashtag of this app's short name, e.g. "#FoodCam".
     */
    public static String getDefaultTag(Context context) {
        return "#" + AppPackages.getAppName(context.getPackageName());
    }
}
