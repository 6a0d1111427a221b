/*
 * Opens ForumDialogs.deleteAllPostsDialog for the captured name each time its checkbox turns
 * checked; unticking has no effect.
 */
package app.dialog;

import android.app.Activity;
import android.widget.CompoundButton;

final class ShowBanDialogCheckedListenerTwo implements CompoundButton.OnCheckedChangeListener {
    final Activity activity;
    final String realName;

    ShowBanDialogCheckedListenerTwo(Activity activity, String s) {
        this.activity = activity;
        this.realName = s;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean check) {
        if (check) {
            // The dialog is built fresh on each tick, never cached.
            ForumDialogs.deleteAllPostsDialog(activity, realName).show();
        }
    }
}
