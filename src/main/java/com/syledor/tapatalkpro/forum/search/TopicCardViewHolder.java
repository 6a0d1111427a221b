/*
 * Binds a Topic to a search-result card: a time label, view and reply counters, a highlighted
 * title and an unread marker. The constructor looks up every view once and reads the short-time
 * setting and the search prefix for highlighting. bindTopic then only sets text and visibility, so
 * it can run again whenever RecyclerView recycles the holder.
 */
package com.syledor.tapatalkpro.forum.search;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.settings.AppSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tapatalkpro.view.NewTitleTextView;
import com.tapatalk.kontrolkalemicomforum.R;

public class TopicCardViewHolder extends RecyclerView.ViewHolder {


    private android.content.Context context;
    //Card Header
    private TextView timeView;

    private TextView viewCountView;

    private TextView replyCountView;

    private ImageView viewIcon;

    private ImageView replyIcon;

    private ImageView viewPointIcon;

    private ImageView replyPointIcon;

    //Card Title
    private TextView titleView;
    private View unreadView;
    /**
     * Read once in the constructor, so a settings change affects only holders created afterwards.
     */
    private boolean useShortTime;
    private KeywordHighlighter titleHelper;


    public void bindTopic(Topic topic, ForumStatus mTapatalkForum) {
        if (topic == null)
            return;

        // A non-zero getTimeStamp wins; otherwise the last-reply time string is converted; if that
        // is null the label is empty. Each time is shown relative or as a full date, following
        // useShortTime.
        timeView.setText(topic.getTimeStamp() != 0 ?
                        useShortTime ? androidx.core.app.AppHelpers.formatRelativeTime(context, topic.getTimeStamp() ):
                                androidx.core.app.AppHelpers.formatDateTime(context, topic.getTimeStamp())
                        : topic.getLastReplyTime() == null ? "" : useShortTime?
                                androidx.core.app.AppHelpers.formatRelativeTime(context, StringUtils.toTimeStamp(topic.getLastReplyTime())):
                                androidx.core.app.AppHelpers.formatDateTime(context, StringUtils.toTimeStamp(topic.getLastReplyTime())));

        // Show view count
        if (topic.getViewCount() > 0) {
            viewPointIcon.setVisibility(View.VISIBLE);
            viewIcon.setVisibility(View.VISIBLE);
            viewCountView.setVisibility(View.VISIBLE);
            viewCountView.setText(String.valueOf(topic.getViewCount()));
        } else {
            // Every branch sets the visibility of the icon, the dot and the number, so a recycled
            // card never keeps the previous topic's counters; a count of 0 hides all three.
            viewPointIcon.setVisibility(View.GONE);
            viewIcon.setVisibility(View.GONE);
            viewCountView.setVisibility(View.GONE);
        }

        // Show reply count
        if (topic.getReplyCount() > 0) {
            replyPointIcon.setVisibility(View.VISIBLE);
            replyIcon.setVisibility(View.VISIBLE);
            replyCountView.setVisibility(View.VISIBLE);
            replyCountView.setText(String.valueOf(topic.getReplyCount()));
        } else {
            replyPointIcon.setVisibility(View.GONE);
            replyIcon.setVisibility(View.GONE);
            replyCountView.setVisibility(View.GONE);
        }
        // The title is set through the highlighter, which marks matches of the search prefix given
        // at construction.
        titleHelper.highlightMatches(titleView, topic.getTitle());

        // The unread marker needs a logged-in forum, new posts for that forum and a card that is
        // not a post-search result; a null forum hides it.
        if (mTapatalkForum != null && mTapatalkForum.isLogin() && topic.getNewPost(mTapatalkForum) && !topic.isPostSearchCard()) {
            TkUtils.setViewBackground(itemView.getContext(), unreadView);
            unreadView.setVisibility(View.VISIBLE);
        } else {
            unreadView.setVisibility(View.GONE);
        }
    }

    public TopicCardViewHolder(View itemView, String searchPrefix) {
        super(itemView);
        context = itemView.getContext();
        titleHelper = new KeywordHighlighter(context, searchPrefix);
        // useShortTime picks relative times over full dates in bindTopic.
        useShortTime = AppSettings.isShortTimeEnabled(context);

        // The layout's view at this id must be a NewTitleTextView, or the cast throws a
        // ClassCastException.
        titleView = (NewTitleTextView) itemView.findViewById(R.id.card_title_content_layout_titleview);
        timeView = (TextView) itemView.findViewById(R.id.home_card_header_layout_time);
        viewPointIcon = (ImageView) itemView
                .findViewById(R.id.home_card_header_layout_viewpoint);
        replyPointIcon = (ImageView) itemView
                .findViewById(R.id.home_card_header_layout_replypoint);
        viewCountView = (TextView) itemView
                .findViewById(R.id.home_card_header_layout_viewnumber);
        replyCountView = (TextView) itemView
                .findViewById(R.id.home_card_header_layout_reyplynumber);
        viewIcon = (ImageView) itemView
                .findViewById(R.id.home_card_header_layout_viewicon);
        replyIcon = (ImageView) itemView
                .findViewById(R.id.home_card_header_layout_replyicon);
        unreadView = itemView.findViewById(R.id.card_title_content_layout_unreadview);
    }
}
