/*
 * Renders one topic search result as a card: a header with avatar, author, time, view and reply
 * counts and a follow marker, above a title and content whose keyword matches are coloured. Both
 * view stubs are inflated once in the constructor and their child views are cached. bind then only
 * fills and shows or hides them, so it can run again each time the holder is recycled. Clicks on
 * the more icon, the avatar and the whole card go to the CardActionHandler with the adapter
 * position and a CardActionName, and the adapter resolves the Topic from that position.
 */
package com.syledor.tapatalkpro.forum.search;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.HtmlTagHandler;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.settings.AppSettings;
import com.syledor.tapatalkpro.util.HtmlImageGetter;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.BbcodeSmileyConverter;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tapatalkpro.view.NewTitleTextView;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.roundedimageview.RoundedImageView;
import com.tapatalk.kontrolkalemicomforum.R;

public class TopicResultCardViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private boolean useRelativeTime;
    private RoundedImageView avatarView;
    private TextView authorNameView, timeView;
    private ImageView moreIcon, viewPointIcon, replyPointIcon, viewIcon, replyIcon, followIcon;
    private TextView viewCountView, replyCountView;
    private ImageView statusPointIcon;
    private View unreadView;
    private TextView contentView;
    private int defaultAvatarRes;
    private ViewStub headerStub, titleStub;
    private NewTitleTextView titleView;
    private KeywordHighlighter highlighter;
    private boolean darkMode;

    public TopicResultCardViewHolder(
            View itemView,
            boolean isDarkMode,
            String searchKeyword,
            CardActionHandler cardListener) {

        super(itemView);
        context = itemView.getContext();

        darkMode = isDarkMode;

        // Read once per holder, so a changed time setting affects only holders created later.
        useRelativeTime = AppSettings.isRelativeTime(context);

        highlighter = new KeywordHighlighter(context, searchKeyword);

        headerStub = itemView.findViewById(R.id.card_layout_header_homecard_viewstub);
        // Each stub must be inflated before the findViewById calls that follow it, since those
        // child views exist only after inflation.
        headerStub.inflate();
        this.avatarView = itemView.findViewById(R.id.home_card_header_layout_icon);
        this.authorNameView = itemView.findViewById(R.id.home_card_header_layout_name);
        this.timeView = itemView.findViewById(R.id.home_card_header_layout_time);
        this.moreIcon = itemView.findViewById(R.id.home_card_header_layout_moreicon);
        this.viewPointIcon = itemView.findViewById(R.id.home_card_header_layout_viewpoint);
        this.replyPointIcon = itemView.findViewById(R.id.home_card_header_layout_replypoint);
        this.viewCountView = itemView.findViewById(R.id.home_card_header_layout_viewnumber);
        this.replyCountView = itemView.findViewById(R.id.home_card_header_layout_reyplynumber);
        this.viewIcon = itemView.findViewById(R.id.home_card_header_layout_viewicon);
        this.replyIcon = itemView.findViewById(R.id.home_card_header_layout_replyicon);
        this.unreadView = itemView.findViewById(R.id.card_title_content_layout_unreadview);
        this.followIcon = itemView.findViewById(R.id.home_card_header_layout_followicon);
        this.statusPointIcon = itemView.findViewById(R.id.home_card_header_layout_statuspoint);

        titleStub = itemView.findViewById(R.id.card_layout_title_content_viewstub);
        titleStub.inflate();
        this.titleView = itemView.findViewById(R.id.card_title_content_layout_titleview);
        this.contentView = itemView.findViewById(R.id.card_title_content_layout_contentview);

        defaultAvatarRes =
                darkMode ? R.drawable.default_square_avatar : R.drawable.default_square_avatar_dark;

        authorNameView.setTypeface(authorNameView.getTypeface(), Typeface.BOLD);

        moreIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not bind time. A NO_POSITION value
                        // is dropped by SearchResultAdapter.onCardAction if it gets that far.
                        StringUtils.dispatchCardAction(
                                cardListener,
                                getAdapterPosition(),
                                CardActionName.DiscussionCard_MoreAction);
                    }
                });
        avatarView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringUtils.dispatchCardAction(
                                cardListener,
                                getAdapterPosition(),
                                CardActionName.DiscussionCard_UserHeaderIconClickAction);
                    }
                });

        itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringUtils.dispatchCardAction(
                                cardListener,
                                getAdapterPosition(),
                                CardActionName.DiscussionCard_ItemClickAction);
                    }
                });
    }

    public void bind(Topic topic, ForumStatus forumStatus) {
        if (topic == null) {
            return;
        }

        int authorIdIntValue = 0;

        // The forum id string is parsed for the image loader. Any failure, including a null id,
        // leaves 0.
        try {
            authorIdIntValue = Integer.valueOf(topic.getTapatalkForumId());
        } catch (Exception e) {

        }

        ImageLoader.loadImage(
                authorIdIntValue,
                topic.getAuthorId(),
                topic.getIconUrl(),
                avatarView,
                defaultAvatarRes);

        // Falls back to the display name only when the author name is null. An empty name is shown
        // as it is.
        String authorNameText =
                topic.getAuthorName() != null ? topic.getAuthorName() : topic.getAuthorDisplayName();
        authorNameView.setText(authorNameText);
        String time = "";
        // A timestamp of 0 falls back to the last-reply time string, converted by
        // StringUtils.toTimeStamp. With neither, the time view is cleared to "". The
        // useRelativeTime setting picks relative or absolute formatting.
        if (topic.getTimeStamp() == 0) {
            if (topic.getLastReplyTime() != null) {
                time =
                        useRelativeTime
                                ? AppHelpers.formatRelativeTime(
                                context, (long) StringUtils.toTimeStamp(topic.getLastReplyTime()))
                                : AppHelpers.formatDateTime(
                                context, (long) StringUtils.toTimeStamp(topic.getLastReplyTime()));
            }
        } else {
            time =
                    useRelativeTime
                            ? AppHelpers.formatRelativeTime(
                            context, (long) topic.getTimeStamp())
                            : AppHelpers.formatDateTime(
                            context, (long) topic.getTimeStamp());
        }
        timeView.setText(time);

        // Zero or negative counts hide the dot, icon and number together. The else branch must set
        // VISIBLE again because a recycled holder may still carry GONE from an earlier topic.
        if (topic.getViewCount() <= 0) {
            viewPointIcon.setVisibility(View.GONE);
            viewIcon.setVisibility(View.GONE);
            viewCountView.setVisibility(View.GONE);
        } else {
            viewPointIcon.setVisibility(View.VISIBLE);
            viewIcon.setVisibility(View.VISIBLE);
            viewCountView.setVisibility(View.VISIBLE);
            viewCountView.setText(String.valueOf(topic.getViewCount()));
        }

        if (topic.getReplyCount() <= 0) {
            replyPointIcon.setVisibility(View.GONE);
            replyIcon.setVisibility(View.GONE);
            replyCountView.setVisibility(View.GONE);
        } else {
            replyPointIcon.setVisibility(View.VISIBLE);
            replyIcon.setVisibility(View.VISIBLE);
            replyCountView.setVisibility(View.VISIBLE);
            replyCountView.setText(String.valueOf(topic.getReplyCount()));
        }

        // Cached spanned text is preferred. Otherwise &quot; is unescaped before smiley
        // conversion, the result is written back into the topic, and it is wrapped in a grey font
        // colour that depends on darkMode.
        Spanned content = topic.getTextSpanned();
        if (content == null) {
            HtmlImageGetter imageGetter = new HtmlImageGetter(context);
            topic.setShortContent(BbcodeSmileyConverter.convertForTopic(topic.getShortContent()
                    .replaceAll(
                            "&quot;",
                            "\""), topic));
            String shortContent = topic.getShortContent();
            // For example, with darkMode true the text becomes <font size = 14 color =
            // #6e6e6e>…</font> before HTML parsing.
            content = Html.fromHtml("<font size = 14 color = #" + (darkMode ? "6e6e6e" : "cccccc") + ">"
                    + shortContent + "</font>", imageGetter, new HtmlTagHandler());
        }
        // Content and title go through the highlighter even with no match, because
        // highlightMatches is the only call that sets their text. With a context that is not a
        // ForumToolbarActivity, both stay as they were.
        highlighter.highlightMatches(contentView, content);

        highlighter.highlightMatches(titleView, topic.getTitle());

        // The unread bar needs a non-null, logged-in forumStatus, a new post for it, and a topic
        // that is not a post search card. Otherwise it is hidden.
        if (forumStatus != null
            && forumStatus.isLogin()
            && topic.getNewPost(forumStatus)
            && !topic.isPostSearchCard()) {
            TkUtils.setViewBackground(itemView.getContext(), unreadView);
            unreadView.setVisibility(View.VISIBLE);
        } else {
            unreadView.setVisibility(View.GONE);
        }

        // Subscribed topics show the status dot and follow icon together, and unsubscribed ones
        // hide both.
        if (topic.isSubscribe()) {
            statusPointIcon.setVisibility(View.VISIBLE);
            followIcon.setVisibility(View.VISIBLE);
        } else {
            statusPointIcon.setVisibility(View.GONE);
            followIcon.setVisibility(View.GONE);
        }
    }
}
