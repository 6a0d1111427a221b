/*
 * Reacts to the ban checkbox in the multi-post delete dialog. When the box becomes checked, it
 * closes that dialog and opens ForumDialogs.banDialog for the topic author's real name, passing
 * the thread fragment along. Unchecking does nothing.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CompoundButton;

import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.forum.thread.ThreadFragment;

final class DeleteWhenBanListener implements CompoundButton.OnCheckedChangeListener {
    final Activity activity;
    final AlertDialog dialog;
    final Topic topic;
    final ThreadFragment threadView;

    DeleteWhenBanListener(Activity activity, AlertDialog alertDialog, Topic topic,
                          ThreadFragment threadFragment) {
        this.activity = activity;
        this.dialog = alertDialog;
        this.topic = topic;
        this.threadView = threadFragment;
    }

    @Override public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            // An activity that is finishing must not get new dialogs, so the switch is abandoned
            // and the delete dialog is left as it is.
            if (activity.isFinishing()) {
                return;
            }
            dialog.dismiss();
            ForumDialogs.banDialog(this.activity, this.topic.getRealName(),
                this.threadView).show();
        }
    }
}
