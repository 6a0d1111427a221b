/*
 * Holds and fills one announcement or sticky topic row in a RecyclerView. The constructor looks up
 * the row's views once. bind sets the icon, unread marker, title, time and author for one topic.
 * setListener wires taps and long presses to a CardActionHandler by adapter position, so the
 * handler must map that position to an item itself.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.FeedActions;
import com.syledor.tapatalkpro.settings.AppSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tapatalkpro.view.NewTitleTextView;
import com.tapatalk.kontrolkalemicomforum.R;

import androidx.core.content.ContextCompat;

public class TopicViewHolder extends RecyclerView.ViewHolder {
    public ImageView typeIcon;
    public NewTitleTextView title;
    public TextView time;
    public ImageView viewPoint;
    public TextView username;
    public View unreadView;
    public View bottomDivider;
    private CardActionHandler listener;

    public TopicViewHolder(View itemView) {
        super(itemView);
        typeIcon = itemView.findViewById(R.id.type_icon);
        title = itemView.findViewById(R.id.title);
        time = itemView.findViewById(R.id.time);
        viewPoint = itemView.findViewById(R.id.view_point);
        username = itemView.findViewById(R.id.username);
        bottomDivider = itemView.findViewById(R.id.bootom_divider);
        unreadView = itemView.findViewById(R.id.card_title_content_layout_unreadview);

        // The gray icon background is set once here rather than in bind, so it stays the same for
        // every topic this holder shows.
        typeIcon.setBackground(new ColorDrawable(ContextCompat.getColor(itemView.getContext(), R.color.text_gray_99)));
    }

    public void bind(Topic topic, Activity activity) {
        // Only the icon depends on the announcement flag: every other topic gets the sticky icon.
        // In both cases the unread marker is shown only when getNewPost is true.
        if (topic.isAnn()) {
            typeIcon.setImageResource(R.drawable.announcement_tip_w);
            if (!topic.getNewPost()) {
                unreadView.setVisibility(View.GONE);

            } else {
                TkUtils.setViewBackground(itemView.getContext(), unreadView);
                unreadView.setVisibility(View.VISIBLE);

            }
        } else {
            typeIcon.setImageResource(R.drawable.stickies_tip_w);
            if (!topic.getNewPost()) {
                unreadView.setVisibility(View.GONE);
            } else {
                TkUtils.setViewBackground(itemView.getContext(), unreadView);
                unreadView.setVisibility(View.VISIBLE);
            }
        }

        bottomDivider.setVisibility(View.VISIBLE);

        FeedActions.setTitleWithPollIcon(title, topic);
        title.setTitleState(topic.isDeleted(), topic.getNewPost());
        // A nonzero timestamp is used first. If the timestamp is zero, the last-reply time string
        // is parsed instead, and a null or empty string gives empty text. Either value is shown as
        // relative time or as date and time, depending on the short-format setting. For example,
        // timestamp 0 with an empty last-reply time gives "", which hides the point image below.
        time.setText(topic.getTimeStamp() != 0 ? AppSettings.useShortTimeFormat(itemView.getContext()) ? AppHelpers.formatRelativeTime(itemView.getContext(), topic.getTimeStamp()) : AppHelpers.formatDateTime(itemView.getContext(), topic.getTimeStamp()) : (topic.getLastReplyTime() == null || topic.getLastReplyTime().equals("") ? ""
                : (AppSettings.useShortTimeFormat(itemView.getContext()) ? AppHelpers.formatRelativeTime(itemView.getContext(), StringUtils.parseTimestamp(topic.getLastReplyTime())) : AppHelpers.formatDateTime(itemView.getContext(), StringUtils.parseTimestamp(topic.getLastReplyTime())))));

        // If the author name and the author display name are both empty, the last poster's display
        // name is shown, or the last poster's name when that is empty too. Otherwise the author's
        // display name is preferred over the author name. For example, an empty author name with a
        // set display name shows the display name.
        String username = StringUtils.isEmpty(topic.getAuthorName()) && StringUtils.isEmpty(topic.getAuthorDisplayName()) ? StringUtils.isEmpty(topic.getLastPosterDisplayName()) ? topic.getLastPosterName() : topic.getLastPosterDisplayName()
                : StringUtils.isEmpty(topic.getAuthorDisplayName()) ? topic.getAuthorName() : topic.getAuthorDisplayName();

        this.username.setText(username);
        // The point image appears only when a time string was produced. The check reads back the
        // text that was just set on the TextView.
        if (!StringUtils.isEmpty(this.time.getText().toString())) {
            viewPoint.setVisibility(View.VISIBLE);
            viewPoint.setImageDrawable(TkUtils.getThemedDrawable(activity, R.drawable.topic_point, R.drawable.topic_point_dark));
        } else {
            viewPoint.setVisibility(View.GONE);
        }
        // Both text colors are set again on every bind, picking one of the two gray resources
        // according to the current theme.
        this.time.setTextColor(TkUtils.getThemedColor(itemView.getContext(), R.color.text_gray_88, R.color.text_gray_cc));
        this.username.setTextColor(TkUtils.getThemedColor(itemView.getContext(), R.color.text_gray_88, R.color.text_gray_cc));
    }

    public void setListener(CardActionHandler listener) {
        this.listener = listener;

        // A null listener removes both handlers, so the row ignores taps. Each handler re-reads
        // the field when it fires and does nothing for NO_POSITION, which can occur while a row is
        // being removed.
        itemView.setOnClickListener(this.listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TopicViewHolder.this.listener == null) return;
                int adapterPosition = getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                TopicViewHolder.this.listener.onCardAction(CardActionName.DiscussionCard_ItemClickAction, adapterPosition);
            }
        });
        itemView.setOnLongClickListener(this.listener == null ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (TopicViewHolder.this.listener == null) return false;
                int adapterPosition = getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) return false;
                // A long press reports the announcement-or-sticky action and returns true, which
                // consumes the press so that no click follows.
                TopicViewHolder.this.listener.onCardAction(CardActionName.DiscussionCard_AnnOrTop_LongClickAction, adapterPosition);
                return true;
            }
        });
    }
}
