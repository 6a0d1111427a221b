/*
 * Feeds up to ten gallery items into a RecyclerView, inflating each row from
 * layout_feed_gallery_item and handing the bound FeedGalleryVM to FeedGalleryViewHolder. Callers
 * fill the list returned by getItems. Each bound row stores its position as its tag and sends
 * clicks to this adapter, which passes that position to the CardClickListener.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.directory.feed.view.vm.FeedGalleryVM;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.syledor.tools.json.ValueConverter;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

class FeedGalleryAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private List<FeedGalleryVM> items = new ArrayList<>();
    private CardClickListener callback;
    private Context context;

    @Override
    public int getItemCount() {
        // Caps the row count, so a list of 25 items shows only positions 0 to 9, and items past
        // index 9 are never bound.
        return Math.min(items.size(), 10);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FeedGalleryViewHolder feedGalleryViewHolder = (FeedGalleryViewHolder) holder;
        holder.itemView.setOnClickListener(this);
        // onClick reads this tag back, so the callback gets the position the row had when it was
        // last bound.
        holder.itemView.setTag(position);
        FeedGalleryVM data = items.get(position);
        feedGalleryViewHolder.bind(data);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_feed_gallery_item, parent, false);
        return new FeedGalleryViewHolder(view);
    }

    FeedGalleryAdapter(CardClickListener callback, Context context) {
        this.context = context;
        this.callback = callback;
    }

    public List<FeedGalleryVM> getItems() {
        // Returns the adapter's own field, so adding to or removing from this list changes what
        // getItemCount and onBindViewHolder see.
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        // fixed view type shared by every gallery item
        return 16777220;
    }

    @Override
    public void onClick(View v) {
        // A tag that cannot be turned into an integer yields -1, which is passed to the callback
        // unchanged.
        callback.onItemClick(v, ValueConverter.toInteger(v.getTag(), -1));
    }
}
