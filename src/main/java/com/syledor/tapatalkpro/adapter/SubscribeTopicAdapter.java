/*
 * Adds Topic rows to FeedAdapter's shared item list. getItemViewType tags every Topic item as
 * TYPE_TOPIC, onCreateViewHolder inflates topic_row_item for that type, and onBindViewHolder fills
 * the row; every other item and holder goes back to FeedAdapter. Callers append pages with
 * addTopics, replace single topics with updateTopic, and show or hide the load-more and
 * full-screen loading rows through the FeedAdapter helpers. The listener field is read when a row
 * is tapped, not when it is bound, so setAdapterListener also affects rows already on screen.
 */
package com.syledor.tapatalkpro.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.FeedAdapter;
import com.syledor.tools.DataChangeListener;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

/**
 * The subscribed topics of a forum, one row each (title and last poster, bold while unread), under
 * the loading and error rows of FeedAdapter. A tap opens the topic, a long press its menu; both go
 * to the listener.
 */
public class SubscribeTopicAdapter extends FeedAdapter implements DataChangeListener {
    /**
     * getItemViewType returns this for Topic items and onCreateViewHolder matches it; every other
     * item keeps FeedAdapter's view type.
     */
    private static final int TYPE_TOPIC = 3001;

    /**
     * Told which action was taken on which topic row.
     */
    public interface TopicAdapterListener {
        void onCardAction(CardActionName action, Object item, int position);
    }

    private TopicAdapterListener listener;

    public SubscribeTopicAdapter(Activity activity, TopicAdapterListener listener, ForumStatus forumStatus) {
        super(activity, forumStatus);
        this.listener = listener;
    }

    public void setAdapterListener(TopicAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Appends after the current items and redraws the whole list; an empty list only triggers the
     * redraw.
     */
    public void addTopics(ArrayList<Topic> topics) {
        getItems().addAll(topics);
        notifyDataSetChanged();
    }

    /**
     * Redraws the row of the topic (found by id).
     */
    public void updateTopic(Topic topic) {
        // Stops at the first Topic whose id equals the new topic's id; with no match the list
        // stays unchanged and nothing is redrawn.
        for (int i = 0; i < getItems().size(); i++) {
            Object item = getItems().get(i);
            if (item instanceof Topic && ((Topic) item).getId().equals(topic.getId())) {
                getItems().set(i, topic);
                notifyItemChanged(i);
                return;
            }
        }
    }

    public void showLoadMore() {
        showTapatalkLoading();
    }

    public void removeLoadMore() {
        hideTapatalkLoading();
    }

    public void removeFullScreenLoading() {
        hideFullScreenLoading();
    }

    @Override
    public void removeItem(Object item) {
        // indexOf compares with equals, so only the first equal item is removed; an item not in
        // the list is ignored.
        int index = getItems().indexOf(item);
        if (index >= 0) {
            getItems().remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public void onDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (getItems().get(position) instanceof Topic) {
            return TYPE_TOPIC;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TOPIC) {
            return new TopicRowHolder(inflater.inflate(R.layout.topic_row_item, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading, error and other FeedAdapter rows keep their own binding.
        if (!(holder instanceof TopicRowHolder)) {
            super.onBindViewHolder(holder, position);
            return;
        }
        final TopicRowHolder row = (TopicRowHolder) holder;
        final Topic topic = (Topic) getItems().get(position);
        row.title.setText(topic.getTitle());
        // A topic with new posts shows its title bold; binding resets it to normal otherwise, so a
        // recycled row does not keep the bold style.
        row.title.setTypeface(null, topic.getNewPost() ? Typeface.BOLD : Typeface.NORMAL);
        row.poster.setText(topic.getLastPosterName());
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition is read at click time, so it stays current after rows
                    // above are removed; it can be RecyclerView.NO_POSITION (-1) while an update
                    // is pending.
                    listener.onCardAction(CardActionName.DiscussionCard_ItemClickAction, topic, row.getAdapterPosition());
                }
            }
        });
        row.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onCardAction(CardActionName.DiscussionCard_MoreAction, topic, row.getAdapterPosition());
                }
                // The long press is consumed only when a listener received it; otherwise the
                // view's default handling goes on.
                return listener != null;
            }
        });
    }

    static class TopicRowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView poster;

        TopicRowHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            poster = itemView.findViewById(R.id.username);
        }
    }
}
