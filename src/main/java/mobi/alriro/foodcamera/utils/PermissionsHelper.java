package mobi.alriro.foodcamera.utils;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions on behalf of an activity. It is a headless fragment added to the
 * activity, so the system's answer comes back here and goes on to the activity, which must
 * implement {@link PermissionsListener}.
 */
public class PermissionsHelper extends Fragment {

    private static final String TAG = "PermissionsHelper";
    private static final int REQUEST_CODE = 1;

    private String[] requestedPermissions = new String[0];

    public interface PermissionsListener {
        void onPermissionsSatisfied();

        void onPermissionsFailed(String[] failedPermissions);
    }

    /** True on Android 6.0 (M) and later, where dangerous permissions are asked at run time. */
    public static boolean isMorHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Adds the helper to the activity (or finds the one added before it was recreated).
     * The activity must implement {@link PermissionsListener}.
     */
    public static PermissionsHelper attach(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        PermissionsHelper helper = (PermissionsHelper) fm.findFragmentByTag(TAG);
        if (helper == null) {
            helper = new PermissionsHelper();
            fm.beginTransaction().add(helper, TAG).commitNow();
        }
        return helper;
    }

    public void setRequestedPermissions(String... permissions) {
        requestedPermissions = permissions;
    }

    /**
     * Returns true when every requested permission is granted; otherwise asks for the missing
     * ones and returns false (the answer reaches the activity's listener).
     */
    public boolean checkPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : requestedPermissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An interrupted request comes back empty: no answer, the next check asks again.
        if (grantResults.length == 0) {
            return;
        }
        List<String> failed = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                failed.add(permissions[i]);
            }
        }
        PermissionsListener listener = (PermissionsListener) getActivity();
        if (failed.isEmpty()) {
            listener.onPermissionsSatisfied();
        } else {
            listener.onPermissionsFailed(failed.toArray(new String[failed.size()]));
        }
    }
}
