/*
 * Deletes a post without a reason through PostActionHandler when a dialog button is pressed, after
 * showing the thread's loading state.
 */
package app.dialog;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.forum.thread.PostActionHandler;
import com.syledor.tapatalkpro.forum.thread.ThreadView;

final class RemovePostClickListener implements DialogInterface.OnClickListener {
    final ThreadView thread;
    final PostActionHandler postActions;
    final String postId;

    RemovePostClickListener(ThreadView thread, PostActionHandler postActions, String s) {
        this.thread = thread;
        this.postActions = postActions;
        this.postId = s;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        thread.showLoading();
        // The flag is false and the reason empty: the same arguments DeletePostClickListener sends
        // through ModeratorActions.
        postActions.deletePost(postId, false, "");
    }
}
