/*
 * On a dialog button press, clears posts through the account adapter and then asks the thread
 * fragment's own adapter to redraw.
 */
package app.dialog;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.account.PostListAdapter;
import com.syledor.tapatalkpro.forum.thread.ThreadFragment;

import java.util.ArrayList;

final class ClearPostsClickListener implements DialogInterface.OnClickListener {
    final PostListAdapter adapter;
    final ArrayList list;
    final ThreadFragment fragment;

    ClearPostsClickListener(PostListAdapter adapter, ArrayList list, ThreadFragment fragment) {
        this.adapter = adapter;
        this.list = list;
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // The empty string and 1 are passed unchanged, together with the list captured at
        // construction.
        adapter.clearPosts("", 1, list);
        // Either the fragment or its adapter may be absent; the redraw is then skipped instead of
        // throwing.
        if(fragment != null && fragment.getAdapter() != null ) {
            fragment.getAdapter().notifyDataSetChanged();
        }
    }
}
