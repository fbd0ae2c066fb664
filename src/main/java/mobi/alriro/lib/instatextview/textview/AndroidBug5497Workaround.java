package mobi.alriro.lib.instatextview.textview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In full screen, adjustResize does not shrink the window for the soft keyboard (Android issue
 * 5497). This keeps the activity's content above the keyboard by setting the content view's
 * height to the visible part of the window whenever that changes.
 */
public class AndroidBug5497Workaround {

    private final View child;
    private int lastHeight;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        child = content.getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChild();
            }
        });
    }

    private void resizeChild() {
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        int height = r.bottom - r.top;
        if (height != lastHeight) {
            lastHeight = height;
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            lp.height = height;
            child.requestLayout();
        }
    }
}
