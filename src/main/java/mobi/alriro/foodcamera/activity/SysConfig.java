/*
 * Static helpers for screen size and memory-based image sizing, read through the application
 * context, plus ad unit id strings.
 */
package mobi.alriro.foodcamera.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import mobi.alriro.foodcamera.application.FoodCameraApplication;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class SysConfig {

    public static String admob_banner_fullad_id = "YOUR_ADMOB_BANNER_ID";
    public static String facebook_banner_fullad_id = "YOUR_FACEBOOK_BANNER_ID";

    public static boolean isMinScreen() {
        int w = ScreenInfoUtil.screenWidth(FoodCameraApplication.context);
        // A screen 480 pixels wide or less counts as small.
        return w <= 480;
    }

    public static int getImageQuality() {

        ActivityManager activityManager = (ActivityManager)FoodCameraApplication.context.getSystemService(Context.ACTIVITY_SERVICE);
        int memSize = activityManager.getMemoryClass();
        // Takes 5% of the app's memory class in MB, divides by 4 bytes per pixel and returns the
        // side of a square of that many pixels; 64 MB gives sqrt(800000) ≈ 894, and 512 MB gives
        // about 2530, capped to 1900.
        double wbt = Math.sqrt(memSize * 0.05F / 4.0F * 1000000.0F);
        if(wbt > 1900.0D) {
            wbt = 1900.0
            ;
        }

        return (int)wbt;
    }

    public static  int getSysHeight(){
        WindowManager wm = (WindowManager)FoodCameraApplication.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();

        // getRealMetrics includes the system bars, so the height is the full display.
        wm.getDefaultDisplay().getRealMetrics(dm);

        return dm.heightPixels;
    }
}
