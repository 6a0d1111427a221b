/*
 * Adapts the rows inside a recommend card, adding topic and blog rows to the view types
 * FeedAdapter handles. getItemViewType maps each item to a type, onCreateViewHolder builds the
 * matching holder and wires its clicks, and onBindViewHolder fills it. Every other item is left to
 * FeedAdapter. The activity and forumStatus fields used here are inherited from FeedAdapter.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.activity.forum.home.forumlist.TopicViewHolder;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.FeedAdapter;
import com.tapatalk.kontrolkalemicomforum.R;

class ForumFeedAdapter extends FeedAdapter {
    private CardActionHandler listener;

    @Override
    public int getItemViewType(int position) {
        // Any item that is neither a Topic nor a BlogListItem keeps FeedAdapter's type.
        // FeedAdapter's own types must therefore differ from 1, 2 and 3, or onCreateViewHolder
        // here would take them over.
        Object item = getItems().get(position);
        if (item instanceof Topic) {
            Topic topic = (Topic) item;
            // 3: sticky or announcement topic, 1: regular topic
            return topic.isAnn() || topic.isSticked()
                    ? 3
                    : 1;
        } else if (item instanceof BlogListItem) {
            // 2: blog item
            return 2;
        }

        return super.getItemViewType(position);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItems().get(position);
        if (item instanceof Topic) {
            // The type is recomputed so that the cast matches the holder created for it: type 3 is
            // a TopicViewHolder and type 1 a TrendingItemCardHolder. Both branches copy the
            // forum's lite mode onto the topic before binding.
            int type = getItemViewType(position);
            Topic topic = (Topic) item;
            if (type == 3) {
                topic.setLiteMode(forumStatus.isLiteMode());
                ((TopicViewHolder)holder).bind(topic, activity);
            } else {
                topic.setLiteMode(forumStatus.isLiteMode());
                ((TrendingItemCardHolder) holder).bindTopic(topic, forumStatus);
            }
        } else if (item instanceof BlogListItem) {
            ((TrendingItemCardHolder)holder).bindBlog((BlogListItem) item);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * The listener kept here receives the row clicks wired in onCreateViewHolder. The activity and
     * status go to FeedAdapter.
     */
    ForumFeedAdapter(Activity activity, ForumStatus forumStatus, boolean isLogin, int forumId, CardActionHandler listener) {
        super(activity, forumStatus);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (1 == viewType) {
            // Topic rows are built with a null handler on the holder and the click is wired on the
            // whole row instead. A click sends DiscussionCard_ItemClickAction with this adapter's
            // position, or nothing when the listener is absent or the row is detached.
            TrendingItemCardHolder topicCardHolder = new TrendingItemCardHolder(LayoutInflater.from(activity).inflate(R.layout.layout_forum_feed_toplic_list_item, parent, false), null);
            topicCardHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    int position = topicCardHolder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.handleCardAction(CardActionName.DiscussionCard_ItemClickAction, position);
                }
            });
            return topicCardHolder;
        } else if (2 == viewType) {
            // Blog rows reuse the topic layout and send the same action, so the listener can tell
            // blogs from topics only by the item at the position.
            TrendingItemCardHolder blogCardHolder = new TrendingItemCardHolder(LayoutInflater.from(activity).inflate(R.layout.layout_forum_feed_toplic_list_item, parent, false), null);
            blogCardHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    int position = blogCardHolder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.handleCardAction(CardActionName.DiscussionCard_ItemClickAction, position);
                }
            });
            return blogCardHolder;
        } else if (3 == viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.stick_ann_lis_item, parent, false);
            // Sticky and announcement rows get the listener through setListener rather than
            // through a row click wired here.
            TopicViewHolder holder = new TopicViewHolder(view);
            holder.setListener(listener);
            return holder;
        }
        return super.onCreateViewHolder(parent, viewType);
    }
}
