/*
 * Renders one row of a trending card from one of four sources: a BlogListItem, a Topic with its
 * ForumStatus, or a TopicFeedVM for a blog or a topic. Each bind stores the bound object and a
 * click action name. The click listener set up in the constructor tracks the tap, then passes that
 * pair and the adapter position to the CardActionWithDataListener. Theme, preview and time-format
 * settings are read once when the holder is created and steer every later bind. Rows are recycled,
 * so every bind sets the visibility of the keyword, unread, point and photo views.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.AppHelpers;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.TopicPreviewInfoBean;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.FeedActions;
import com.syledor.tapatalkpro.directory.feed.view.vm.TopicFeedVM;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.settings.AppSettings;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.ScaledTopicImageViewAware;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tapatalkpro.view.NewTitleTextView;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

public class TrendingItemCardHolder extends RecyclerView.ViewHolder {
    private boolean isLightTheme;
    /**
     * Stays null until the first bind, and the click listener forwards nothing while it is null.
     */
    private CardActionName clickAction;
    /**
     * Holds whatever the last bind stored: a BlogListItem, a Topic or a TopicFeedVM, handed as is
     * to the listener on click.
     */
    private Object data;
    private TextView timeView;
    private ImageView pointView;
    private NewTitleTextView titleView;
    private View bottomDivider;
    private View unreadView;
    private ImageView photoView;
    private boolean showPreview;
    private boolean isRelativeTime;
    private TextView keywordView;
    private TextView nameView;

    /**
     * Each bind method touches a different set of views. This bind hides keywordView and
     * unreadView, which a blog row does not use.
     */
    public void bindBlog(BlogListItem item) {
        this.data = item;
        this.clickAction = CardActionName.TrendingCard_NestedItem_Blog_ClickAction;
        titleView.setText(item.getBlogTitle());
        String time;
        if (isRelativeTime) {
            // The timestamp string is parsed as an int. Any failure, such as a null, non-numeric
            // or out-of-range value like "abc", falls back to formatting 0.
            try {
                time = AppHelpers.formatRelativeTime(itemView.getContext(), Integer.parseInt(item.getTimeStamp()));
            } catch (Exception e) {
                time = AppHelpers.formatRelativeTime(itemView.getContext(), 0);
            }
        } else {
            try{
                time = AppHelpers.formatDateTime(itemView.getContext(), Integer.parseInt(item.getTimeStamp()));
            }catch (Exception e){
                time = AppHelpers.formatDateTime(itemView.getContext(), 0);
            }
        }
        timeView.setText(time);
        nameView.setText(item.getUserName());
        keywordView.setVisibility(View.GONE);
        unreadView.setVisibility(View.GONE);
        // The separator dot shows only when formatting produced text. Its drawable is set again
        // for the current theme.
        if (!StringUtils.isEmpty((CharSequence) timeView.getText().toString())) {
            pointView.setVisibility(View.VISIBLE);
            pointView.setImageResource(ThemeUtil.getResIdByTheme(itemView.getContext(),
                    R.drawable.topic_point,
                    R.drawable.topic_point_dark));
        } else {
            pointView.setVisibility(View.GONE);
        }

        // Preview order: the preview bean first, then the plain preview image URL; with neither,
        // the photo is hidden. With previews off, the photo is always hidden.
        if (showPreview) {
            if (item.getPreviewInfoBean() != null) {
                photoView.setVisibility(View.VISIBLE);
                loadPreviewImage(item.getPreviewInfoBean());
            } else if (StringUtils.isNotEmpty(item.getPreviewImage())) {
                photoView.setVisibility(View.VISIBLE);
                String topicImgUrl = item.getPreviewImage();
                ImageLoader.loadImage(topicImgUrl, photoView, 0, new ScaledTopicImageViewAware(photoView));
            } else {
                photoView.setVisibility(View.GONE);
            }
        } else {
            photoView.setVisibility(View.GONE);
        }

    }

    public void bindTopic(Topic topic, ForumStatus forumStatus) {
        this.data = topic;
        this.clickAction = CardActionName.TrendingCard_NestedItem_Topic_ClickAction;
        FeedActions.setTitleWithPollIcon(titleView, topic);
        titleView.setTitleStyle(topic.isDeleted(), topic.getNewPost());
        timeView.setVisibility(View.VISIBLE);
        pointView.setVisibility(View.VISIBLE);

        String timeStr;
        // Time source order: the topic's own timestamp when non-zero, then the last reply time
        // after StringUtils.toTimestamp when present and non-zero, else an empty string. Example:
        // a timestamp of 0 and a last reply time that converts to 0 leave the time blank.
        if (topic.getTimeStamp() != 0) {
            if (!isRelativeTime) {
                timeStr = AppHelpers.formatDateTime(itemView.getContext(), topic.getTimeStamp());
            } else {
                timeStr = AppHelpers.formatRelativeTime(itemView.getContext(), topic.getTimeStamp());
            }
        } else if (topic.getLastReplyTime() != null && StringUtils.toTimestamp(topic.getLastReplyTime()) != 0) {
            if (!isRelativeTime) {
                timeStr = AppHelpers.formatDateTime(itemView.getContext(), StringUtils.toTimestamp(topic.getLastReplyTime()));
            } else {
                timeStr = AppHelpers.formatRelativeTime(itemView.getContext(), StringUtils.toTimestamp(topic.getLastReplyTime()));
            }
        } else {
            timeStr = "";
        }
        timeView.setText(timeStr);
        timeView.setTextColor(ContextCompat.getColor(itemView.getContext(), isLightTheme ? R.color.text_gray_88 : R.color.text_gray_cc));

        String name;
        // With a keyword, the row shows it wrapped in hashes ("news" becomes "#news#") and names
        // the forum. Without one, it names the author, falling back to the last poster's display
        // name and then the last poster's name.
        if (!StringUtils.isEmpty(topic.getKeyword())) {
            keywordView.setVisibility(View.VISIBLE);
            keywordView.setText(new StringBuilder("#").append(topic.getKeyword()).append("#").toString());
            name = topic.getTapatalkForumName();
        }else{
            keywordView.setVisibility(View.GONE);
            if (StringUtils.isNotEmpty(topic.getAuthorDisplayNameOrUserName())) {
                name = topic.getAuthorDisplayNameOrUserName();
            } else if (!StringUtils.isEmpty(topic.getLastPosterDisplayName())) {
                name = topic.getLastPosterDisplayName();
            } else {
                name = topic.getLastPosterName();
            }
        }
        nameView.setText(name);

        // This decides the dot's final state and overrides the VISIBLE set earlier: it stays only
        // when both the time and the name are non-empty.
        if (StringUtils.isNotEmpty(timeView.getText().toString()) && StringUtils.isNotEmpty(nameView.getText().toString())) {
            pointView.setVisibility(View.VISIBLE);
        } else {
            pointView.setVisibility(View.GONE);
        }
        if (showPreview) {
            // A preview is used only when it has an origin or thumbnail URL. Otherwise the topic
            // image URL is tried, and with neither the photo is hidden.
            if (topic.getPreview() != null && (StringUtils.isNotEmpty(topic.getPreview().getOriginUrl())
                    || StringUtils.isNotEmpty(topic.getPreview().getThumbUrl()))) {
                photoView.setVisibility(View.VISIBLE);
                loadPreviewImage(topic.getPreview());
            } else if (StringUtils.isNotEmpty(topic.getTopicImgUrl())) {
                photoView.setVisibility(View.VISIBLE);
                String topicImgUrl = topic.getTopicImgUrl();
                ImageLoader.loadImage(topicImgUrl, photoView, 0, new ScaledTopicImageViewAware(photoView));
            } else {
                photoView.setVisibility(View.GONE);
            }
        } else {
            photoView.setVisibility(View.GONE);
        }
        // The unread marker needs a logged-in forum status and a topic with new posts for that
        // status. A null forumStatus always hides it.
        if (forumStatus == null || !forumStatus.isLogin() || !topic.getNewPost(forumStatus)) {
            unreadView.setVisibility(View.GONE);
        } else {
            TkUtils.setViewBackground(itemView.getContext(), unreadView);
            unreadView.setVisibility(View.VISIBLE);
        }

    }

    public TrendingItemCardHolder(final View itemView, final CardActionWithDataListener listener) {
        super(itemView);
        itemView.getContext();
        titleView = (NewTitleTextView) itemView.findViewById(R.id.title);
        timeView = (TextView) itemView.findViewById(R.id.time);
        pointView = (ImageView) itemView.findViewById(R.id.view_point);
        bottomDivider = itemView.findViewById(R.id.bootom_divider);
        unreadView = itemView.findViewById(R.id.card_title_content_layout_unreadview);
        photoView = (ImageView) itemView.findViewById(R.id.card_photo_layout_photoview_small);
        keywordView = (TextView) itemView.findViewById(R.id.tv_key);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        keywordView.setVisibility(View.GONE);
        // The keyword colour is chosen from the theme once. The view starts hidden until a topic
        // bind with a keyword shows it.
        keywordView.setTextColor(TkUtils.getThemeColor(itemView.getContext(), R.color.text_gray_6e, R.color.glay_e8e8e8));
        bottomDivider.setVisibility(View.VISIBLE);
        // These settings are read only here, so a holder keeps the values it was created with even
        // if the user changes them later.
        isLightTheme = ThemeSettings.isLightTheme(itemView.getContext());
        showPreview = ThemeSettings.shouldShowPreview(itemView.getContext());
        isRelativeTime = AppSettings.isRelativeTime(itemView.getContext());
        pointView.setImageResource(ThemeUtil.getResIdByTheme(itemView.getContext(),
                R.drawable.topic_point,
                R.drawable.topic_point_dark));

        // Without a listener the row gets no click handler at all, so taps are neither tracked nor
        // forwarded.
        if (listener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking depends on the host: detail tracking in a SlidingMenuActivity,
                    // action tracking in an AccountEntryActivity, and none elsewhere. Forwarding
                    // does not depend on the host.
                    if (itemView.getContext() instanceof SlidingMenuActivity) {
                        CardTracker.trackCardDetail(clickAction, "Item");
                    } else if (itemView.getContext() instanceof AccountEntryActivity) {
                        CardTracker.trackCardAction(clickAction, "Item");
                    }
                    // clickAction is null until the first bind, so a tap on a row that was never
                    // bound is not forwarded.
                    if (listener != null && clickAction != null) {
                        listener.onCardActionWithData(clickAction, data, getAdapterPosition());
                    }
                }
            });
        }
    }

    private void loadPreviewImage(TopicPreviewInfoBean previewInfoBeanOrigin) {
        String originalUrl;
        // The thumbnail URL is preferred; the origin URL is used only when the thumbnail URL is
        // empty.
        if (StringUtils.isEmpty(previewInfoBeanOrigin.getThumbUrl())) {
            originalUrl = previewInfoBeanOrigin.getOriginUrl();
        } else {
            originalUrl = previewInfoBeanOrigin.getThumbUrl();
        }
        ImageLoader.loadImage(originalUrl, photoView, 0, new ScaledTopicImageViewAware(photoView));
    }

    /**
     * Hides keywordView and unreadView, and shows pointView only when the time text is non-empty.
     */
    public void bindBlogViewModel(TopicFeedVM vm){
        // The listener gets the view model itself, not a BlogListItem, paired with the same blog
        // action that bindBlog uses.
        this.data = vm;
        this.clickAction = CardActionName.TrendingCard_NestedItem_Blog_ClickAction;
        titleView.setText(vm.spannedTitle);
        timeView.setText(vm.timeText);
        // In this bind the name slot shows the forum name, not an author.
        nameView.setText(vm.forumName);
        keywordView.setVisibility(View.GONE);
        unreadView.setVisibility(View.GONE);
        if (StringUtils.isNotEmpty(timeView.getText().toString())) {
            pointView.setVisibility(View.VISIBLE);
        } else {
            pointView.setVisibility(View.GONE);
        }

        // Only vm.thumbUrl decides the photo; this bind does not check the showPreview setting.
        if (StringUtils.isEmpty((CharSequence) vm.thumbUrl)) {
            photoView.setVisibility(View.GONE);
        } else {
            photoView.setVisibility(View.VISIBLE);
            String thumbUrl = vm.thumbUrl;
            ImageLoader.loadImage(thumbUrl, photoView, 0, new ScaledTopicImageViewAware(photoView));
        }
    }

    /**
     * vm.topic must be non-null. unreadView is hidden, and pointView shows only when the time and
     * name texts are non-empty.
     */
    public void bindTopicViewModel(TopicFeedVM vm){
        // The listener gets the TopicFeedVM, paired with the same topic action that bindTopic
        // uses.
        this.data = vm;
        this.clickAction = CardActionName.TrendingCard_NestedItem_Topic_ClickAction;
        titleView.setText(vm.spannedTitle);
        timeView.setText(vm.timeText);
        nameView.setText(vm.forumName);
        unreadView.setVisibility(View.GONE);
        if (StringUtils.isNotEmpty(timeView.getText().toString()) && StringUtils.isNotEmpty(nameView.getText().toString())) {
            pointView.setVisibility(View.VISIBLE);
        } else {
            pointView.setVisibility(View.GONE);
        }
        // The keyword comes from the wrapped topic and is shown in hashes as in bindTopic, but the
        // name slot keeps the forum name either way.
        if (!StringUtils.isEmpty((CharSequence) vm.topic.getKeyword())) {
            keywordView.setVisibility(View.VISIBLE);
            keywordView.setText(new StringBuilder("#").append(vm.topic.getKeyword()).append("#").toString());
        }else{
            keywordView.setVisibility(View.GONE);
        }

        if (StringUtils.isEmpty((CharSequence) vm.thumbUrl)) {
            photoView.setVisibility(View.GONE);
        } else {
            photoView.setVisibility(View.VISIBLE);
            String thumbUrl = vm.thumbUrl;
            ImageLoader.loadImage(thumbUrl, photoView, 0, new ScaledTopicImageViewAware(photoView));
        }

    }
}
