/*
 * Adds gallery image cards to a feed adapter. Items that are FeedGalleryVM use view type 0, with
 * their own layout and view holder, and other items fall through to the base FeedAdapter. A click
 * on a gallery card becomes a card action, which is passed, together with the item at the clicked
 * position, to the OnCardActionListener supplied by the activity.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.FeedAdapter;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.cards.FeedGalleryViewHolder;
import com.syledor.tapatalkpro.directory.feed.view.vm.FeedGalleryVM;
import com.syledor.tools.DataChangeListener;
import com.tapatalk.kontrolkalemicomforum.R;

public class FeedGalleryAdapter extends FeedAdapter implements DataChangeListener, CardActionHandler {

    /**
     * Gallery cards claim view type 0; any base-adapter type equal to 0 would also be bound as a
     * gallery card here.
     */
    private int galleryViewType = 0;
    private OnCardActionListener listener;

    public FeedGalleryAdapter(Activity context, OnCardActionListener listener) {
        super(context, null);
        this.listener = listener;
    }

    @Override
    public void onCardAction(CardActionName action, int position) {
        if (listener != null) {
            // A position out of range, such as the -1 that getAdapterPosition returns for a
            // detached holder, passes null in place of an item.
            listener.onCardAction(action, position < 0 || position >= getItemCount() ? null : getItems().get(position), position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (getItems().get(position) instanceof FeedGalleryVM) {
            return galleryViewType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    public void removeItem(Object card) {
        getItems().remove(card);
        // Removing the last card adds a nodata_view_card placeholder, so the list is never left
        // empty.
        if (getItems().size() == 0) getItems().add("nodata_view_card");
        notifyDataSetChanged();
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (galleryViewType == type) {
            FeedGalleryViewHolder galleryViewHolder = (FeedGalleryViewHolder) holder;
            galleryViewHolder.bind((FeedGalleryVM) getItems().get(position));
        }else{
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == galleryViewType) {
            View view = inflater.inflate(R.layout.layout_feed_gallery_item, parent, false);
            // The holder is captured in a final variable so the listener can read its position at
            // click time, which keeps the position correct after later inserts or removals.
            final RecyclerView.ViewHolder clicholder = holder = new FeedGalleryViewHolder(view);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCardAction(CardActionName.FeedGalleryCard_ItemClickAction, clicholder.getAdapterPosition());
                }
            });
        }else{
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    /**
     * Implemented by the activity to handle gallery card actions; the object argument is the
     * clicked item, or null when the position was invalid.
     */
    public interface OnCardActionListener{
        void onCardAction(CardActionName action, Object object, int position);
    }


}
