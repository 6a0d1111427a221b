/*
 * Redraws the feed row holding an ad once AdManager reports the ad ready. It keeps the adapter and
 * holder it was built with, and on onAdReady notifies the holder's current position unless the
 * holder is no longer bound.
 */
package com.syledor.tapatalkpro.directory.feed;

import androidx.recyclerview.widget.RecyclerView;
import com.syledor.tapatalkpro.ads.AdManager;
import com.syledor.tapatalkpro.ads.AdViewHolder;
import com.syledor.tapatalkpro.cache.TkForumAd;

class FeedAdListener extends AdManager.AdManagerListener {
    final FeedAdapter adapter;
    final AdViewHolder holder;

    FeedAdListener(FeedAdapter adapter, AdViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onAdReady(TkForumAd ad) {
        int position = holder.getAdapterPosition();
        // the holder is no longer bound to a position
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        adapter.notifyItemChanged(position);
    }
}
