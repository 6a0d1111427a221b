package com.syledor.tapatalkpro.photo_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Opens the photo picker. With a limit of one the picker returns the chosen Image under "image";
 * with more it returns a list under "multi_selected_images". The result comes back to the caller's
 * onActivityResult with the given request code.
 */
public class PhotoSelectorLauncher {

    private static PhotoSelectorLauncher instance;

    public static synchronized PhotoSelectorLauncher getInstance() {
        if (instance == null) {
            instance = new PhotoSelectorLauncher();
        }
        return instance;
    }

    public void launch(Activity activity, int requestCode, boolean showCamera, int maxCount) {
        activity.startActivityForResult(buildIntent(activity, showCamera, maxCount), requestCode);
    }

    /** A single photo. */
    public void launch(Fragment fragment, int requestCode, boolean showCamera) {
        fragment.startActivityForResult(buildIntent(fragment.getActivity(), showCamera, 1), requestCode);
    }

    private Intent buildIntent(Context context, boolean showCamera, int maxCount) {
        Intent intent = new Intent(context, PhotoSelectorActivity.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("max_select_count", maxCount);
        intent.putExtra("select_count_mode", maxCount > 1 ? 1 : 0);
        return intent;
    }
}
