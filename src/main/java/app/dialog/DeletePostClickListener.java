/*
 * Deletes one post without a reason when a dialog button is pressed, and shows the thread's
 * loading state while the request runs. A ModeratorActions instance is built around a listener,
 * and deletePost then starts the request. On success the loading state is cleared, a success
 * message is shown and the fragment reloads the thread. On error the loading state is cleared and
 * any non-empty error text is shown as a long toast.
 */
package app.dialog;

import android.content.DialogInterface;
import android.widget.Toast;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.b.rxengine.ModeratorActions;
import com.syledor.tapatalkpro.forum.thread.ThreadFragment;
import com.syledor.tapatalkpro.forum.thread.ThreadView;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;
import app.resources.StringHelper;

final class DeletePostClickListener implements DialogInterface.OnClickListener {
    final ThreadView thread;
    final ForumStatus status;
    final ThreadFragment fragment;
    final String postId;

    DeletePostClickListener(ThreadView thread, ForumStatus status, ThreadFragment fragment, String s) {
        this.thread = thread;
        this.status = status;
        this.fragment = fragment;
        this.postId = s;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        thread.showLoading();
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
                // An empty error string clears the loading state but shows no toast.
                if (!StringUtils.isEmpty(errorStr)) {
                    Toast.makeText(thread.activity, errorStr, Toast.LENGTH_LONG).show();
                }
            }
        });
        // The flag is false and the reason empty, unlike ThreadDeletePostClickListener, which
        // sends its radio state and typed text.
        action.deletePost(postId, false, "");
    }
}
