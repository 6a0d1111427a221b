/*
 * When its checkbox is ticked, closes the captured dialog and opens the fragment-based ban dialog
 * for the post author's real name; unticking does nothing.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CompoundButton;

import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.forum.thread.ThreadFragment;

final class ShowRealNameDialogCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final AlertDialog dialog;
    final Activity activity;
    final PostData postData;
    final ThreadFragment fragment;

    ShowRealNameDialogCheckedListener(AlertDialog dialog, Activity activity, PostData postData,
                                      ThreadFragment fragment) {
        this.dialog = dialog;
        this.activity = activity;
        this.postData = postData;
        this.fragment = fragment;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean check) {
        if (check) {
            // Dismissing first means only the ban dialog stays on screen.
            dialog.dismiss();
            // The name is read from the post at tick time, not at construction.
            ForumDialogs.banDialog(activity, postData.getRealName(), fragment).show();
        }
    }
}
