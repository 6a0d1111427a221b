/*
 * Opens the tapped subscribed subforum in SubForumActivity. It finds the subforum from the row's
 * adapter position at the moment of the tap and reports the tap to TapatalkTracker.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubForumActivity;
import com.syledor.tapatalkpro.activity.forum.subforum.SubforumItemViewHolder;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tools.tracking.TapatalkTracker;

class SubscribedSubforumClickListener implements View.OnClickListener {

    final SubscribedForumsCardHolder.SubforumAdapter adapter;
    final SubforumItemViewHolder viewHolder;

    SubscribedSubforumClickListener(SubscribedForumsCardHolder.SubforumAdapter adapter, SubforumItemViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        // Taps on a holder that has no position are dropped.
        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        // Nothing happens without a forum status. With one, both tracking events fire even when
        // getSubforum finds nothing and no screen opens.
        if(adapter.forumStatus != null){
            Subforum subforum = adapter.getSubforum(viewHolder.getAdapterPosition());
            if(subforum != null){
                SubForumActivity.startWithSubforum(adapter.activity, adapter.forumStatus.tapatalkForum, subforum);
            }
            TapatalkTracker.getInstance().trackTrendingClick("SubscribeSubforum", "Item");
            TapatalkTracker.getInstance().trackEvent("feed_subforums_click");
        }
    }
}
