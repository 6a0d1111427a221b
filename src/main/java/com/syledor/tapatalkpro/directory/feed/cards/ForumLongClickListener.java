/*
 * Handles a long press on a tile in the trending groups grid by opening ForumMenuDialog for the
 * forum at that tile. The grid's host view holder is passed as the dialog's action target, and the
 * dialog is shown through the AccountEntryActivity fragment manager.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.directory.account.ForumMenuDialog;

class ForumLongClickListener implements View.OnLongClickListener {

    final TrendingGroupViewHolder.ForumGridAdapter adapter;
    final ForumItemViewHolder holder;

    ForumLongClickListener(
            TrendingGroupViewHolder.ForumGridAdapter adapter, ForumItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {
        // Every check must pass before the dialog opens: the host holder is still reachable, the
        // tile still has an adapter position, and the item there is a TapatalkForum. Because of
        // the last check, the "add_more" tile opens nothing.
        if (adapter.hostRef != null
                && adapter.hostRef.get() != null
                && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                && adapter.items.get(holder.getAdapterPosition()) instanceof TapatalkForum) {
            ForumMenuDialog.newInstance(
                            holder.itemView.getContext(),
                            adapter.items.get(holder.getAdapterPosition()),
                            0,
                            adapter.hostRef.get(),
                            holder.itemView)
                    .show(((AccountEntryActivity) holder.itemView.getContext())
                                    .getSupportFragmentManager(),
                            "recentforumviewholder-dialog");
        }
        // Returns true even when no dialog opens, so the long press is always reported as
        // consumed.
        return true;
    }
}
