/*
 * Feeds a RecyclerView with a mix of private-message conversations and ordinary feed cards. Rows
 * holding a Conversation get view type 1 and are inflated from the message-tab layout into a
 * ConversationViewHolder wired to the click and long-click listeners. Every other row's type,
 * creation and binding falls through to FeedAdapter.
 */
package com.syledor.tapatalkpro.adapter.message;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.Conversation;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.directory.feed.FeedAdapter;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.syledor.tapatalkpro.util.ConversationLongClickListener;
import com.tapatalk.kontrolkalemicomforum.R;

public class ConversationAdapter extends FeedAdapter {

    private ForumStatus forumStatus;
    private CardClickListener clickListener;
    private ConversationLongClickListener longClickListener;
    @Override
    public int getItemViewType(int position) {
        // Type 1 is the only value onCreateViewHolder checks to pick the conversation layout, so a
        // parent type equal to 1 would get that layout too.
        return getItems().get(position) instanceof Conversation ? 1 : super.getItemViewType(position);
    }

    public ConversationAdapter(Activity activity, ForumStatus forumStatus, CardClickListener clickListener, ConversationLongClickListener longClickListener) {
        super(activity, forumStatus);
        this.forumStatus = forumStatus;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is on the holder class rather than the item, relying on getItemViewType having
        // given type 1 to Conversation rows.
        if (holder instanceof ConversationViewHolder) {
            Conversation conv = (Conversation) getItems().get(position);
            ((ConversationViewHolder) holder).bindConversation(conv, forumStatus);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 1 ? new ConversationViewHolder(inflater.inflate(R.layout.notification_messagetab_layout, parent, false), clickListener, longClickListener) : super.onCreateViewHolder(parent, viewType);
    }
}
