/*
 * Opens SubForumActivity for the tapped recommended subforum, using the adapter's activity and its
 * forum's tapatalkForum.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubForumActivity;
import com.syledor.tapatalkpro.activity.forum.subforum.SubforumItemViewHolder;
import com.syledor.tapatalkpro.bean.Subforum;

class SubforumClickListener implements View.OnClickListener {

    final RecommendedForumsViewHolder.SubforumAdapter adapter;
    final SubforumItemViewHolder viewHolder;

    SubforumClickListener(RecommendedForumsViewHolder.SubforumAdapter adapter, SubforumItemViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        // Skip taps on a holder that has no adapter position, for example one being removed.
        if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            Subforum item = adapter.getSubforum(viewHolder.getAdapterPosition());
            // getSubforum can return null for an out-of-range position, so no activity is started
            // then.
            if (item != null) {
                SubForumActivity.startWithSubforumId(adapter.activity, adapter.forumStatus.tapatalkForum, item.getSubforumId());
            }
        }
    }
}
