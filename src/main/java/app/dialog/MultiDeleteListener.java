/*
 * Positive-button handler of the multi-post delete dialog. It passes the typed reason, a delete
 * mode chosen by the hard-delete radio button and the post list to the adapter's deletePosts. It
 * then refreshes the thread fragment's list when one is present.
 */
package app.dialog;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioButton;

import com.syledor.tapatalkpro.account.PostListAdapter;
import com.syledor.tapatalkpro.forum.thread.ThreadFragment;

import java.util.ArrayList;

final class MultiDeleteListener implements DialogInterface.OnClickListener {
    final RadioButton hardDeleteButton;
    final PostListAdapter callback;
    final EditText reasonInput;
    /**
     * Raw list of the selected posts, handed unchanged to deletePosts.
     */
    final ArrayList postList;
    final ThreadFragment threadView;

    MultiDeleteListener(RadioButton radioButton, PostListAdapter postListAdapter, EditText editText,
                        ArrayList arrayList, ThreadFragment threadFragment) {
        hardDeleteButton = radioButton;
        callback = postListAdapter;
        reasonInput = editText;
        postList = arrayList;
        threadView = threadFragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        // delete mode: 2 for hard delete, 1 otherwise
        if (hardDeleteButton.isChecked()) {
            PostListAdapter postListAdapter = callback;
            postListAdapter.deletePosts(reasonInput.getText().toString(), 2, postList);
        } else {
            PostListAdapter postListAdapter = callback;
            postListAdapter.deletePosts(reasonInput.getText().toString(), 1, postList);
        }

        // The fragment or its adapter may be absent. In that case the refresh is skipped rather
        // than failing.
        if (threadView != null && threadView.getAdapter() != null) {
            threadView.getAdapter().notifyDataSetChanged();
        }
    }
}
