/*
 * Deletes a post with a reason through ModeratorActions when the dialog's button is pressed. It
 * shows the thread's loading state, reads the reason text and radio state, builds the action
 * around a listener and starts deletePost. The success path hides loading, shows the success
 * message and refreshes the fragment's thread. The error path hides loading and toasts any
 * non-empty error text. The keyboard helper is called once the request has been started.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.b.rxengine.ModeratorActions;
import com.syledor.tapatalkpro.forum.thread.ThreadFragment;
import com.syledor.tapatalkpro.forum.thread.ThreadView;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.tapatalk.kontrolkalemicomforum.R;
import app.resources.StringHelper;

final class ThreadDeletePostClickListener implements DialogInterface.OnClickListener {
    final ThreadView thread;
    final EditText input;
    final RadioButton radio;
    final ForumStatus status;
    final ThreadFragment fragment;
    final String postId;
    final Activity activity;

    ThreadDeletePostClickListener(ThreadView thread, EditText text, RadioButton button, ForumStatus s,
                                  ThreadFragment fragment, String id, Activity activity) {
        this.thread = thread;
        this.input = text;
        this.radio = button;
        this.status = s;
        this.fragment = fragment;
        this.postId = id;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {

        thread.showLoading();
        // Both values are read before the request starts, so the ones sent are those shown at the
        // click; a null getText becomes an empty reason.
        String delReason = input.getText() != null ? input.getText().toString() : "";
        boolean isDelString = radio.isChecked();

        // The listener uses thread.activity, while the keyboard call below uses the separately
        // captured activity.
        ModeratorActions action = new ModeratorActions(status, thread.activity, new ModeratorActions.ModLoginListener() {
            @Override
            public void onLoginSuccess() {
                thread.hideLoading();
                StringHelper.showMessage(thread.activity, R.string.delete_post_successful_msg,
                        thread.activity, Toast.LENGTH_LONG);
                fragment.refreshThread();
            }

            @Override
            public void onLoginError(String errorStr) {
                thread.hideLoading();
                // An empty error string hides loading without showing a toast.
                if (!StringUtils.isEmpty(errorStr)) {
                    Toast.makeText(thread.activity, errorStr, Toast.LENGTH_LONG).show();
                }
            }
        });
        action.deletePost(postId, isDelString, delReason);
        // Runs right after deletePost returns, without waiting for either listener callback.
        TkUtils.hideKeyboard((Context) activity, (View) input);
    }
}
