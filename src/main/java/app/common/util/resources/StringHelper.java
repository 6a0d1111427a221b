package app.common.util.resources;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    /** Shows the text as a toast for the given length, when the activity is still there. */
    public static void showToast(Context context, int resId, Activity activity, int duration) {
        if (activity == null || activity.isFinishing()) return;
        Toast.makeText(context, resId, duration).show();
    }
}
