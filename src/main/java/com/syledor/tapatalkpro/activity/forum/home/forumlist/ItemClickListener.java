/*
 * Routes a tap on a row of the forum list adapter to the adapter's listener. Subforum items go to
 * onSubforumSelected, and any other item is passed on as a discussion card item click with its
 * position.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.directory.feed.CardActionName;

/**
 * A tap on a subforum row opens the subforum; a tap on a pinned topic opens the topic.
 */
class ItemClickListener implements View.OnClickListener {

    final ForumListAdapter owner;
    final RecyclerView.ViewHolder holder;

    ItemClickListener(ForumListAdapter owner, RecyclerView.ViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int adapterPosition = holder.getAdapterPosition();
        // A holder being removed or not yet bound has no position, so the tap is ignored.
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        Object item = owner.getItems().get(adapterPosition);
        if (item instanceof Subforum) {
            owner.listener.onSubforumSelected((Subforum) item);
        } else {
            owner.listener.onCardAction(CardActionName.DiscussionCard_ItemClickAction, item, adapterPosition);
        }
    }
}
