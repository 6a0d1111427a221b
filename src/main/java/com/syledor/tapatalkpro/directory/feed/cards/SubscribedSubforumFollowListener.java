/*
 * Handles clicks on a row's follow button in the subscribed forums card. It looks up the row's
 * subforum, stamps it with the forum's id, and then adds or removes the subscription according to
 * the button's following state at the time of the click.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.activity.forum.subforum.SubforumItemViewHolder;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.callback.SubforumSubscriptionManager;

class SubscribedSubforumFollowListener implements View.OnClickListener {
    final SubscribedForumsCardHolder.SubforumAdapter adapter;
    final SubforumItemViewHolder holder;

    SubscribedSubforumFollowListener(SubscribedForumsCardHolder.SubforumAdapter subforumAdapter, SubforumItemViewHolder viewHolder) {
        adapter = subforumAdapter;
        holder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        // NO_POSITION: the row is being removed or is not laid out, so there is
        // no subforum to act on.
        if(holder.getAdapterPosition() == RecyclerView.NO_POSITION){
            return;
        }
        // A new manager is built on each click from the adapter's activity.
        SubforumSubscriptionManager subforumSubscriptionManager = new SubforumSubscriptionManager(adapter.activity);
        Subforum subforum = adapter.getSubforum(holder.getAdapterPosition());
        // The forum id is written as a string onto the subforum before either call, so both add
        // and remove receive it.
        subforum.setTapatalkForumId(String.valueOf(adapter.forumStatus.getId()));
        if (holder.followButton.isFollowing()) {
            subforumSubscriptionManager.addSubscribedForum(adapter.forumStatus.tapatalkForum, subforum);
        } else {
            subforumSubscriptionManager.removeSubscribedForum(adapter.forumStatus.tapatalkForum, subforum);
        }
    }
}
