/*
 * Handles a tap on a recommended subforum row's follow button, using the button's isFollowing()
 * state at click time to choose a direction. When it reports following, the subforum is subscribed
 * on the server, but only if forumStatus is logged in, and it is always added to the locally
 * stored subscriptions. Otherwise both steps run in reverse. The row is then rebound through
 * notifyItemChanged.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.activity.forum.subforum.SubforumItemViewHolder;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.callback.SubforumSubscriptionManager;

class SubforumActionListener implements View.OnClickListener {

    final RecommendedForumsViewHolder.SubforumAdapter adapter;
    final SubforumItemViewHolder viewHolder;

    SubforumActionListener(RecommendedForumsViewHolder.SubforumAdapter adapter, SubforumItemViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        // A holder with no adapter position is being removed or awaits layout, so the click is
        // ignored rather than acting on a wrong row.
        if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            SubforumSubscriptionManager manager = new SubforumSubscriptionManager(adapter.activity);
            Subforum subforum = adapter.getSubforum(viewHolder.getAdapterPosition());
            if (viewHolder.followButton.isFollowing()) {
                if (adapter.forumStatus.isLogin()) {
                    manager.subscribeForum(adapter.forumStatus, subforum);
                }
                manager.addSubscribedForum(adapter.forumStatus.tapatalkForum, subforum);
            } else {
                if (adapter.forumStatus.isLogin()) {
                    manager.unsubscribeForum(adapter.forumStatus, subforum);
                }
                manager.removeSubscribedForum(adapter.forumStatus.tapatalkForum, subforum);
            }
            // Rebinding the row lets SubforumItemViewHolder.bind redraw the follow button from the
            // updated data.
            adapter.notifyItemChanged(viewHolder.getAdapterPosition());
        }
    }
}
