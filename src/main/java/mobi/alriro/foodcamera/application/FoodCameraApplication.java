/*
 * Runs once at process start to register crash reporting and publish the application context and a
 * shared typeface through static fields. It then sorts the device into memory tiers from the
 * per-app heap limit in megabytes returned by getMemoryClass. Other code reads these static
 * values, which hold their defaults until onCreate has run.
 */
package mobi.alriro.foodcamera.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.LinkedList;
import java.util.List;

import mobi.alriro.lib.instatextview.textview.InstaTextView;

public class FoodCameraApplication extends Application {

	public static boolean isLowMemoryDevice = false;
	public static boolean isMiddleMemoryDevice = false;
	public static boolean islargeMemoryDevice = false;
	public static Context context;
	public static Typeface TextFont;


	private int memoryVolume;


	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());
		context = this;

		TextFont =Typeface.createFromAsset(getAssets(), "font/PingFangRegular.ttf");

		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		memoryVolume=activityManager.getMemoryClass();

		// A limit of 32 or less sets only the low flag. A limit of 48 sets only the middle flag,
		// and a limit of 64 or more sets only the large flag.
		if(memoryVolume<=32){
			isLowMemoryDevice=true;
		}
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);

		if(memoryVolume>32&&memoryVolume<64){
			isMiddleMemoryDevice=true;

		}

		if(memoryVolume<64){
			islargeMemoryDevice=false;

		}else{
			islargeMemoryDevice=true;
		}

		// The same typeface is added twice, so the text view's font list gets two entries.
		List<Typeface> tfList = new LinkedList<>();
		tfList.add(TextFont );
		tfList.add(TextFont );
		InstaTextView.setTfList(tfList);

	}

}
