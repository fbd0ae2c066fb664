package mobi.alriro.foodcamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's start page (AppPackages.FoodCameraStartPackage): opens the camera screen and closes.
 */
public class LoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, CameraActivity.class));
        finish();
    }
}
