/*
 * Reads the display metrics of the context's resources for screen sizes in pixels and turns dp
 * into pixels.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;

/**
 * Screen size in pixels and dp conversion.
 */
public class ScreenInfoUtil {

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.625 gives 26.75, so 27.
        return (int) (dpValue * scale + 0.5f);
    }
}
