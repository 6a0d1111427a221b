/*
 * Pressing a button builds a fresh ForumDialogs.deletePostDialog for the captured post, thread
 * view and fragment, and shows it. A new dialog is created on every click rather than reused.
 */
package app.dialog;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.forum.thread.ThreadFragment;
import com.syledor.tapatalkpro.forum.thread.ThreadView;

final class ShowPostDialogClickListenerTwo implements DialogInterface.OnClickListener {
    final ForumStatus status;
    final ThreadView thread;
    final ThreadFragment fragment;
    final PostData postData;

    ShowPostDialogClickListenerTwo(ForumStatus status, ThreadView thread, ThreadFragment fragment, PostData postData) {
        this.status = status;
        this.thread = thread;
        this.fragment = fragment;
        this.postData = postData;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // The fragment is passed instead of a PostActionHandler.
        ForumDialogs.deletePostDialog(status, thread, fragment, postData).show();
    }
}
