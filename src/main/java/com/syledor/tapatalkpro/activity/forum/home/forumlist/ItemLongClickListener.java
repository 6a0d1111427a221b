package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ItemLongClickListener implements View.OnLongClickListener {

    final ForumListAdapter owner;
    final RecyclerView.ViewHolder holder;

    ItemLongClickListener(ForumListAdapter owner, RecyclerView.ViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        // The item is looked up at the holder's current position. A handled long press is
        // consumed, so the row's click does not also run on release.
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return false;
        } else {
            owner.listener.onItemLongClick(owner.getItems().get(adapterPosition));
            return true;
        }
    }

}
