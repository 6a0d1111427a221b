/*
 * Chains dialogs: pressing a button on one dialog builds ForumDialogs.deletePostDialogLegacy from
 * the captured status, thread view, post handler and post, and shows it. It differs from
 * ShowPostDialogClickListenerTwo in passing a PostActionHandler instead of a ThreadFragment.
 */
package app.dialog;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.forum.thread.PostActionHandler;
import com.syledor.tapatalkpro.forum.thread.ThreadView;

final class ShowPostDialogClickListener implements DialogInterface.OnClickListener {
    final ForumStatus status;
    final ThreadView thread;
    final PostActionHandler postActions;
    final PostData postData;

    ShowPostDialogClickListener(ForumStatus status, ThreadView thread, PostActionHandler postActions, PostData pd) {
        this.status = status;
        this.thread = thread;
        this.postActions = postActions;
        this.postData = pd;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // The dialog is created anew on every click.
        ForumDialogs.deletePostDialogLegacy(status, thread, postActions, postData).show();
    }
}
