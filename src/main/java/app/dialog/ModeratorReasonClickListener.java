/*
 * Submits the text typed in a dialog field to ForumLoginHelper.loginAsModerator when a button is
 * pressed. On success the result callback notifies the moderator callback through onActionDone. On
 * failure it shows the message only when that message is non-empty. The keyboard helper runs right
 * after the login call is issued, without waiting for the result.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.syledor.tapatalkpro.account.ForumLoginHelper;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.moderator.group.ModeratorActionCallback;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;

final class ModeratorReasonClickListener implements DialogInterface.OnClickListener {
    final ForumStatus status;
    final Activity activity;
    final EditText input;
    final ModeratorActionCallback moderatorFragment;

    ModeratorReasonClickListener(ForumStatus status, Activity activity,
                                 EditText text, ModeratorActionCallback callback) {
        this.status = status;
        this.activity = activity;
        this.input = text;
        this.moderatorFragment = callback;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // A new helper is built on each click and bound to the captured forum status and activity.
        ForumLoginHelper loginHelper = new ForumLoginHelper(status, activity);
        // The field is read at click time, so the text sent is whatever is typed when the button
        // is pressed.
        loginHelper.loginAsModerator(input.getText().toString(),
                new ForumLoginHelper.LoginCallback() {
                    @Override
                    public void onResult(boolean result, String message) {
                        if (result) {
                            moderatorFragment.onActionDone();
                        } else if(!StringUtils.isEmpty(message)){
                            StringUtils.showErrorMessage(activity, message);
                        }
                    }
                });
        TkUtils.hideKeyboard((Context) activity, (View) input);
    }

}
