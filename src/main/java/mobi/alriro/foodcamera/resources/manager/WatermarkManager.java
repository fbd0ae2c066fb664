package mobi.alriro.foodcamera.resources.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.foodcamera.resources.res.WatermarkRes;

/**
 * The watermarks the app can print on a photo; there is one.
 */
public class WatermarkManager {

    private final List<WatermarkRes> resList = new ArrayList<>();

    public WatermarkManager(Context context) {
        resList.add(new WatermarkRes(context.getApplicationContext(), "watermark/watermark.png"));
    }

    public WatermarkRes getRes(int index) {
        return resList.get(index);
    }
}
