package mobi.alriro.lib.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens: full screen, a modal "saving" dialog, and the list of created activities
 * that are not destroyed yet.
 */
public class FragmentActivityTemplate extends FragmentActivity {

    private static final List<Activity> createdActivities = new ArrayList<>();

    private ProgressDialog processDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createdActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        dismissProcessDialog();
        createdActivities.remove(this);
        super.onDestroy();
    }

    /**
     * The most recently created, not yet destroyed activity of that class, or null.
     */
    public static Activity GetLastCreateActivity(Class<? extends Activity> activityClass) {
        for (int i = createdActivities.size() - 1; i >= 0; i--) {
            Activity activity = createdActivities.get(i);
            if (activity.getClass() == activityClass) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Immersive full screen: the system bars stay hidden until the user swipes them in.
     */
    public void hideSystemUI() {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public void showProcessDialog() {
        if (processDialog == null) {
            processDialog = new ProgressDialog(this);
            processDialog.setMessage("Saving...");
            processDialog.setCancelable(false);
        }
        processDialog.show();
    }

    public void dismissProcessDialog() {
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
    }
}
