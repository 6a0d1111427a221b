/*
 * Renders one feed card for a forum topic or a blog article inside a RecyclerView list. The
 * constructor inflates one of two header layouts, a full header card or a compact home card, plus
 * the title/content layout and, for photo feeds, a photo layout. It also wires every click to the
 * shared CardActionHandler using the holder's current adapter position. The public bind methods
 * then fill the header avatar, title, time, status badges, short content and preview image from
 * the item. Several bind steps cache built Spanned text back on the item, so later binds of the
 * same item reuse it.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.image.TKImageView;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.HtmlTagHandler;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.TopicPreviewInfoBean;
import com.syledor.tapatalkpro.bean.TopicReplyInfoBean;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.FeedActions;
import com.syledor.tapatalkpro.directory.feed.FeedAdapter;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.settings.AppSettings;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.HtmlImageGetter;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.membership.MembershipStatusUtils;
import com.syledor.tapatalkpro.util.toolkit.BbcodeSmileyConverter;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tapatalkpro.view.NewTitleTextView;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.roundedimageview.RoundedImageView;
import com.syledor.tools.json.ValueConverter;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.Collection;

/**
 * View holder whose set of non-null view fields depends on isHeaderCard. Status, count, prefix and
 * mark-read views exist only on home cards, and headerForumName exists only on header cards, so
 * each bind path must match the layout chosen in the constructor.
 */
public class TopicCardViewHolder extends RecyclerView.ViewHolder {

    /**
     * Taken from itemView at construction and used for resources, settings and string lookups in
     * every bind.
     */
    private Context context;
    private View contentLayout;

    /**
     * Read once per holder; an existing holder keeps its drawables and text colours after a theme
     * change.
     */
    private boolean lightTheme;
    /**
     * Re-read from settings on every header-icon bind, so the initial true only matters before the
     * first bind.
     */
    private boolean showAvatar = true;

    //header text
    private View unreadView;
    private ViewStub headerViewStub;
    private RoundedImageView headerIcon;
    private TextView headerName;
    private TextView headerTime;
    private ImageView replyPointIcon;
    private ImageView lockIcon;
    private TextView headerForumName;
    private ImageView headerMoreIcon;

    //mark read
    private ImageView markReadIcon;

    //point
    private ImageView viewPointIcon;
    private ImageView prefixPointIcon;
    private ImageView statusPointIcon;

    //reply and view icon
    private ImageView viewIcon;
    private TextView viewCountText;
    private ImageView replyIcon;
    private TextView replyCountText;

    //status icon
    private TextView prefixText;
    private ImageView followIcon;
    private ImageView waitIcon;
    private ImageView redirectIcon;
    private ImageView stickIcon;
    private TextView subforumNameText;

    //title text
    private ViewStub titleViewStub;
    private NewTitleTextView titleView;
    private TextView contentView;

    //photo
    private ViewStub photoViewStub;
    private TKImageView smallPhotoView;
    private TKImageView photoView;
    /**
     * Starts as the screen width minus twice the horizontal margin, so a preview image scales to
     * the card's inner width.
     */
    private int imageMaxWidth;//预览图最大宽度
    /**
     * Upper clamp for a scaled preview height in bindPreviewInfo.
     */
    private int imageMaxHeight;//预览图最大高度
    /**
     * Default photo height and lower clamp for scaled preview heights.
     */
    private int imageHeight;

    //config
    private boolean showUnread;
    private boolean showShortContent;
    private boolean isHeaderCard;

    /**
     * feedType and cardActionHandler are final because the click listeners capture them.
     * isHeaderCard decides which header stub is inflated and therefore which view fields stay
     * null.
     */
    public TopicCardViewHolder(View itemView, final int feedType, boolean isHeaderCard, final CardActionHandler cardActionHandler) {
        super(itemView);
        this.context = itemView.getContext();
        contentLayout = itemView.findViewById(R.id.content_lay);
        lightTheme = ThemeSettings.isLightTheme(context);
        imageHeight = (int) context.getResources().getDimension(R.dimen.trending_topic_image_height);
        imageMaxHeight = (int) context.getResources().getDimension(R.dimen.trending_topic_image_max_height);
        imageMaxWidth = (int) (context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimension(R.dimen.activity_lone_horizontal_margin) * 2);
        unreadView = itemView.findViewById(R.id.card_title_content_layout_unreadview);
        this.isHeaderCard = isHeaderCard;

        // Header cards show a forum name line. Home cards instead show view/reply counts, a
        // prefix, status icons and a mark-read icon, all of which are left null on header cards.
        if(isHeaderCard){
            headerViewStub = itemView.findViewById(R.id.card_layout_header_viewstub);
            headerViewStub.inflate();
            headerIcon = itemView.findViewById(R.id.card_header_layout_icon);
            headerName = itemView.findViewById(R.id.card_header_layout_name);
            headerTime = itemView.findViewById(R.id.card_header_layout_time);
            // Looked up but kept only as a local, so the forum-name point icon is never changed by
            // the bind methods.
            ImageView forumNamePoint = itemView.findViewById(R.id.card_header_layout_forumnamepoint);
            headerForumName = itemView.findViewById(R.id.card_header_layout_forumname);
            headerMoreIcon = itemView.findViewById(R.id.card_header_layout_moreicon);
        }else{
            headerViewStub = itemView.findViewById(R.id.card_layout_header_homecard_viewstub);
            headerViewStub.inflate();
            headerIcon = itemView.findViewById(R.id.home_card_header_layout_icon);
            headerName = itemView.findViewById(R.id.home_card_header_layout_name);
            headerTime = itemView.findViewById(R.id.home_card_header_layout_time);
            headerMoreIcon = itemView.findViewById(R.id.home_card_header_layout_moreicon);

            markReadIcon = itemView.findViewById(R.id.markread_icon);
            // The theme is fixed when the holder is built, so the icon variant is chosen once here
            // rather than in each bind.
            markReadIcon.setImageResource(lightTheme ? R.drawable.cardview_markicon : R.drawable.cardview_markicon_dark);

            viewPointIcon = itemView.findViewById(R.id.home_card_header_layout_viewpoint);
            replyPointIcon = itemView.findViewById(R.id.home_card_header_layout_replypoint);
            prefixPointIcon = itemView.findViewById(R.id.home_card_header_layout_prefixpoint);
            statusPointIcon = itemView.findViewById(R.id.home_card_header_layout_statuspoint);

            viewIcon = itemView.findViewById(R.id.home_card_header_layout_viewicon);
            viewCountText = itemView.findViewById(R.id.home_card_header_layout_viewnumber);
            replyIcon = itemView.findViewById(R.id.home_card_header_layout_replyicon);
            replyCountText = itemView.findViewById(R.id.home_card_header_layout_reyplynumber);
            prefixText = itemView.findViewById(R.id.home_card_header_layout_prefix);
            lockIcon = itemView.findViewById(R.id.home_card_header_layout_lockicon);
            followIcon = itemView.findViewById(R.id.home_card_header_layout_followicon);
            waitIcon = itemView.findViewById(R.id.home_card_header_layout_waiticon);
            redirectIcon = itemView.findViewById(R.id.home_card_header_layout_redirecticon);
            stickIcon = itemView.findViewById(R.id.home_card_header_layout_stickicon);
            subforumNameText = itemView.findViewById(R.id.home_card_header_layout_subforumname);
        }

        // getAdapterPosition is read at click time, not bind time, so the action targets the
        // item's current position even after the list shifts.
        headerMoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.sendCardAction(cardActionHandler, getAdapterPosition(), CardActionName.DiscussionCard_MoreAction);
            }
        });

        headerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same icon sends a forum action for forum feeds and a user action otherwise,
                // decided by the feed type passed in at construction.
                StringUtils.sendCardAction(cardActionHandler, getAdapterPosition(), FeedAdapter.isForumFeed(feedType) ? CardActionName.DiscussionCard_ForumHeaderIconClickAction : CardActionName.DiscussionCard_UserHeaderIconClickAction);
            }
        });

        // Only home cards have a mark-read icon, so header cards skip this listener.
        if(markReadIcon != null){
            markReadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringUtils.sendCardAction(cardActionHandler, getAdapterPosition(), CardActionName.DiscussionCard_MarkRead);
                }
            });
        }

        titleViewStub = itemView.findViewById(R.id.card_layout_title_content_viewstub);
        titleViewStub.inflate();
        titleView = itemView.findViewById(R.id.card_title_content_layout_titleview);
        contentView = itemView.findViewById(R.id.card_title_content_layout_contentview);
        smallPhotoView = itemView.findViewById(R.id.card_photo_layout_photoview_small);
        photoView = itemView.findViewById(R.id.card_photo_layout_photoview);

        // The photo stub is inflated only for feed types with a photo layout. Those cards get 2
        // content lines to leave room for the image, other cards get 4, and bindTopic may override
        // this per item.
        if(FeedAdapter.hasPhotoLayout(feedType)){
            photoViewStub = itemView.findViewById(R.id.card_layout_photo_viewstub);
            photoViewStub.inflate();
            contentView.setMaxLines(2);
        }else{
            contentView.setMaxLines(4);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.sendCardAction(cardActionHandler, getAdapterPosition(), CardActionName.DiscussionCard_ItemClickAction);
            }
        });

        AppHelpers.getNetworkType(context);
    }

    private int getSmallImageSize(Context context) {
        return (int) context.getResources().getDimension(R.dimen.small_image_size);
    }

    /**
     * Needs the home-card views, which are null on header cards, so callers only use it for
     * non-header holders. Every branch sets both VISIBLE and GONE so a recycled holder never keeps
     * badges from the previous topic.
     */
    private void bindTopicStatus(Topic topic){
        // Becomes true if any of the follow, lock, wait, redirect or stick icons is shown, and
        // then drives the status point icon at the end.
        boolean visible = false;
        boolean hideSubforum = topic.shouldHideSubforum();

        // The prefix's point icon also disappears when the subforum name is hidden, while the
        // prefix text itself stays visible.
        if (!StringUtils.isEmpty(topic.getPrefix())) {
            if(hideSubforum){
                prefixPointIcon.setVisibility(View.GONE);
            }else{
                prefixPointIcon.setVisibility(View.VISIBLE);
            }
            prefixText.setVisibility(View.VISIBLE);
            prefixText.setText(topic.getPrefix());
        } else {
            prefixPointIcon.setVisibility(View.GONE);
            prefixText.setVisibility(View.GONE);
        }

        // A count of 0 hides its icon, number and point together. The text shows
        // getDisplayViewNumber rather than the raw count checked here.
        if (topic.getViewCount() > 0) {
            viewPointIcon.setVisibility(View.VISIBLE);
            viewIcon.setVisibility(View.VISIBLE);
            viewCountText.setVisibility(View.VISIBLE);
            viewCountText.setText(String.valueOf(topic.getDisplayViewNumber()));
        } else {
            viewPointIcon.setVisibility(View.GONE);
            viewIcon.setVisibility(View.GONE);
            viewCountText.setVisibility(View.GONE);
        }

        if(topic.getReplyCount() > 0){
            replyPointIcon.setVisibility(View.VISIBLE);
            replyIcon.setVisibility(View.VISIBLE);
            replyCountText.setVisibility(View.VISIBLE);
            replyCountText.setText(String.valueOf(topic.getDisplayReplyNumber()));
        }else{
            replyPointIcon.setVisibility(View.GONE);
            replyIcon.setVisibility(View.GONE);
            replyCountText.setVisibility(View.GONE);
        }

        if(hideSubforum){
            subforumNameText.setVisibility(View.GONE);
        }else{
            subforumNameText.setVisibility(View.VISIBLE);
            subforumNameText.setText(topic.getSubforumNameOrTapatalkForumName());
        }

        if (topic.isSubscribe()) {
            followIcon.setVisibility(View.VISIBLE);
            visible = true;
        }else{
            followIcon.setVisibility(View.GONE);
        }

        if (topic.isClosed()) {
            lockIcon.setVisibility(View.VISIBLE);
            visible = true;
        }else{
            lockIcon.setVisibility(View.GONE);
        }

        // The wait icon is shown for topics that are not approved, which is the inverse of the
        // other badge checks.
        if (!topic.isApproved()) {
            waitIcon.setVisibility(View.VISIBLE);
            visible = true;
        }else{
            waitIcon.setVisibility(View.GONE);
        }

        if (topic.isRedirect()) {
            redirectIcon.setVisibility(View.VISIBLE);
            visible = true;
        }else{
            redirectIcon.setVisibility(View.GONE);
        }

        if (topic.isSticked()) {
            stickIcon.setVisibility(View.VISIBLE);
            visible = true;

        }else{
            stickIcon.setVisibility(View.GONE);
        }
        // Example: a topic that is only closed shows the lock icon and sets visible, so the status
        // point shows. A topic with none of the five flags hides it.
        statusPointIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the header line "name + action" once and caches it on the topic through
     * setHeaderTitle. Later binds of the same topic skip all the branching below and reuse the
     * cached Spanned.
     */
    private void bindHeaderTitle(Topic topic){
        String feedType = topic.getFeedType();
        Spanned headerTitle = topic.getHeaderTitle();
        if (headerTitle == null) {
            // For like/thank feeds the name is the following user. Otherwise it is the first
            // reply's author when replies exist, else the topic's display username.
            String mainText = "like_post".equals(topic.getFeedType()) || "thank_post".equals(topic.getFeedType()) ? topic.getFollowUserName() :
                    topic.getReplyList() != null && topic.getReplyList().size() > 0 ? topic.getReplyList().get(0).getUserName() : topic.getDisplayUsername();
            // Stays empty for unmatched feed types and in lite mode for forum and subscribe feeds,
            // so the header then shows the name alone.
            String action = "";
            if("like_post".equals(feedType) || "thank_post".equals(feedType)){
                action = " " + context.getString(R.string.liked_this_post);
            }else{
                if("follows_tt_topic".equals(feedType) || "follows_feed".equals(feedType) ||
                        "subscribe_forum".equals(feedType) ||
                        "subscribe_topic".equals(feedType)){

                    if("follows_tt_topic".equals(feedType) || "follows_feed".equals(feedType)){
                        // Follow feeds with no replies read as starting a new topic. With replies
                        // they read as posting in the subforum or forum.
                        if(topic.getReplyList() == null || topic.getReplyList().size() <= 0){
                            action = " " + context.getString(R.string.started_a_new_topic).toLowerCase();
                        }else{
                            if(!topic.isLiteMode()){
                                action = new StringBuilder().append(context.getString(R.string.post_in))
                                        .append(topic.getSubforumNameOrTapatalkForumName()).toString();
                            }
                        }
                    }else if("subscribe_forum".equals(feedType)){
                        if(!topic.isLiteMode()){
                            action = new StringBuilder().append(context.getString(R.string.post_in))
                                    .append(topic.getSubforumNameOrTapatalkForumName()).toString();
                        }
                    }else if("subscribe_topic".equals(feedType)){
                        action = " " + context.getString(R.string.replied_to_a_post);
                    }
                }
            }

            // The name is coloured with the bold flag set and the action without it, each with
            // light and dark colours chosen by ThemeUtil.
            headerTitle = Html.fromHtml(ThemeUtil.getColoredHtml(context, mainText,
                    R.color.text_black_3b, R.color.text_white, true) +
                    ThemeUtil.getColoredHtml(context, action, R.color.text_black_3b, R.color.text_white, false));
            topic.setHeaderTitle(headerTitle);
        }
        headerName.setText(headerTitle);
    }

    /**
     * Prefers the numeric timestamp, where 0 means absent, and falls back to the last-reply time
     * string converted by StringUtils.toTimeStamp. The app setting picks relative or absolute
     * formatting.
     */
    private void bindHeaderTime(Topic topic){
        String timeStr = "";
        if (topic.getTimeStamp() != 0) {
            if (AppSettings.isShortTimeFormat(context)) {
                timeStr = AppHelpers.formatRelativeTime(context, topic.getTimeStamp());
            } else {
                timeStr = AppHelpers.formatDateTime(context, topic.getTimeStamp());
            }
        } else {
            if (topic.getLastReplyTime() != null) {
                if (AppSettings.isShortTimeFormat(context)) {
                    timeStr = AppHelpers.formatRelativeTime(context, StringUtils.toTimeStamp(topic.getLastReplyTime()));
                } else {
                    timeStr = AppHelpers.formatDateTime(context, StringUtils.toTimeStamp(topic.getLastReplyTime()));
                }
            }
        }
        // timeStr stays empty when neither time exists, which clears any text left by a previous
        // item in a recycled view.
        headerTime.setText(timeStr);
    }

    /**
     * Picks the avatar source to match the name chosen in bindHeaderTitle: follower for
     * like/thank, first reply author, else topic author. This keeps the icon and name about the
     * same person.
     */
    private void bindTopicAvatar(Topic topic){
        String iconUrl = "";
        String userId = "";
        if("like_post".equals(topic.getFeedType()) || "thank_post".equals(topic.getFeedType())){
            iconUrl = topic.getFollowUserAvatar();
            userId = topic.getFollowUserId();
        }else{
            if (topic.getReplyList() != null && topic.getReplyList().size() > 0) {
                iconUrl = topic.getReplyList().get(0).getUserIconUrl();
                userId = topic.getReplyList().get(0).getUserId();
            }else{
                iconUrl = topic.getIconUrl();
                userId = topic.getAuthorId();
            }
        }

        bindHeaderIcon(topic.getFeedType(), topic.getForumLogoUrl(), iconUrl, topic.isHomeCard(), userId, topic.getTapatalkForumId());
    }

    /**
     * Shared by topic and blog binds. isFORUM is true only for non-home trending or trend_tags
     * items, which show the forum logo instead of the user avatar.
     */
    private void bindHeaderIcon(String feedType, String forumLogo, String iconUrl, boolean isHome, String userId, String tapatalkForumId){
        int defaultIconFrompost;
        int defaultForumIcon;
        boolean isFORUM = !isHome && ("trending".equals(feedType) || "trend_tags".equals(feedType));
        if(!lightTheme){
            defaultIconFrompost = isFORUM ? R.drawable.tapatalk_icon_gray_dark : R.drawable.default_square_avatar_dark;
            defaultForumIcon = R.drawable.tapatalk_icon_gray_dark;
        }else {
            defaultIconFrompost = isFORUM ? R.drawable.tapatalk_icon_gray : R.drawable.default_square_avatar;
            defaultForumIcon = R.drawable.tapatalk_icon_gray;
        }

        showAvatar = ThemeSettings.isShowAvatar(context);
        // Re-enabled on every bind because the guest branch below disables it, and a recycled
        // holder would otherwise keep it disabled.
        headerIcon.setEnabled(true);
        if(!showAvatar){
            headerIcon.setVisibility(View.GONE);
        }else {
            headerIcon.setVisibility(View.VISIBLE);
            // True only when a forum status is cached for this forum id (non-numeric ids become 0)
            // and that forum marks the user as a guest. Such users get a fixed guest avatar and a
            // non-clickable icon.
            boolean enableChangeAvatar = ForumStatusManager.getInstance().getForumStatus(ValueConverter.toInteger(tapatalkForumId, 0)) != null
                    && MembershipStatusUtils.isTtgGuestUser(ForumStatusManager.getInstance().getForumStatus(ValueConverter.toInteger(tapatalkForumId, 0)).tapatalkForum, userId);
            if(enableChangeAvatar){
                headerIcon.setImageResource(R.drawable.guest_avatar);
                headerIcon.setEnabled(false);
            }else if(!isHome || showAvatar){
                headerIcon.setOval(true);
                // The avatar is made oval and loaded from the forum logo or user icon. The
                // theme-matched default drawable is used when loading does not supply an image.
                ImageLoader.loadAvatar(ValueConverter.toInteger(tapatalkForumId, 0), userId, isFORUM ?  forumLogo : iconUrl,
                        headerIcon, isFORUM ? defaultForumIcon : defaultIconFrompost);
            }else{
                headerIcon.setImageResource(isFORUM ? defaultForumIcon : defaultIconFrompost);
            }
        }
    }

    /**
     * Content visibility follows the user setting on each bind. When shown, the rendered Spanned
     * is cached on the topic so HTML parsing runs once per topic.
     */
    private void bindShortContent(Topic topic){
        showShortContent = ThemeSettings.isShowShortContent(context);
        if (!showShortContent || StringUtils.isEmpty(topic.getShortContent())) {
            contentView.setVisibility(View.GONE);
            return;
        }

        contentView.setVisibility(View.VISIBLE);
        Spanned spanned = topic.getTextSpanned ();
        if (spanned != null) {
            contentView.setText (spanned);
        } else {
            HtmlImageGetter htmlImageGetter = new HtmlImageGetter(context);
            // Replaces &quot; and converts bbcode smileys, then writes the result back into the
            // topic's short content. Because the Spanned is cached right after, this conversion is
            // not applied twice.
            topic.setShortContent(BbcodeSmileyConverter.convertForTopic(topic.getShortContent().replaceAll("&quot;", "\""), topic));
            // Wraps the content in a font tag with a grey that depends on the theme, then parses
            // it with the image getter and the custom tag handler.
            String text = "<font size = " + 14 + " color = #" + (lightTheme ? "6e6e6e" : "cccccc") + ">" + topic.getShortContent() + "</font>";
            Spanned fromHtml = Html.fromHtml(text, htmlImageGetter, new HtmlTagHandler());
            topic.setTextSpanned (fromHtml);
            contentView.setText (fromHtml);
        }
    }

    /**
     * Resets the photo to the default height before loading. A preview sized by bindPreviewInfo
     * would otherwise leave a recycled view at the wrong height.
     */
    private void bindPhotoUrl(String url){
        if(photoView != null && photoView.getHeight() != imageHeight){
            photoView.getLayoutParams().height = imageHeight;
        }
        ImageLoader.loadImage(url, photoView, 0);
    }

    /**
     * Does nothing without an origin URL. Without valid dimensions it falls back to bindPhotoUrl
     * with the origin URL at the default height.
     */
    private void bindPreviewInfo(TopicPreviewInfoBean previewInfoBean){
        if(previewInfoBean != null && !StringUtils.isEmpty(previewInfoBean.getOriginUrl())){
            if(previewInfoBean.getOriginImgWidth() > 0 && previewInfoBean.getOriginImgHeight() > 0){
                int originImgWidth = previewInfoBean.getOriginImgWidth();
                int originImgHeight = previewInfoBean.getOriginImgHeight();
                // Example: a 600x800 original with isShowThumb false is shown full width. A
                // 600x400 original fails the 500 minimum and uses the thumbnail, or the origin URL
                // if no thumbnail exists.
                boolean disPlayOriginImage = !previewInfoBean.isShowThumb() &&
                        originImgWidth >= 500 && originImgHeight >= 500;
                String disPlayUrl = disPlayOriginImage || StringUtils.isEmpty(previewInfoBean.getThumbUrl())
                        ? previewInfoBean.getOriginUrl() : previewInfoBean.getThumbUrl();

                // scale to the card width, then clamp between the default and maximum height
                int h = imageMaxWidth > 0 ? imageMaxWidth * originImgHeight / originImgWidth : originImgHeight;
                // Example: imageMaxWidth 1000 with an 800x600 original gives h = 1000*600/800 =
                // 750. With imageHeight 400 and imageMaxHeight 900 that stays 750, while a
                // 1000x200 original gives 200 and is raised to 400.
                int realH = h < imageHeight ? imageHeight : h < imageMaxHeight ? h : imageMaxHeight;
                if(photoView.getHeight() != realH){
                    photoView.getLayoutParams().height = realH;
                }

                if(disPlayOriginImage){
                    photoView.setVisibility(View.VISIBLE);
                    smallPhotoView.setVisibility(View.GONE);
                    ImageLoader.loadImage(disPlayUrl, photoView, 0);
                    // A full-width photo sits apart from the title, so the title may take the
                    // whole available width.
                    titleView.getLayoutParams().width = getAvailableWidth(context);
                }else{
                    photoView.setVisibility(View.GONE);
                    smallPhotoView.setVisibility(View.VISIBLE);
                    smallPhotoView.getLayoutParams().width = getSmallImageSize(context);
                    smallPhotoView.getLayoutParams().height = getSmallImageSize(context);
                    ImageLoader.loadImage(disPlayUrl, smallPhotoView, 0);
                    // A small thumbnail sits beside the title, so the title width is reduced by
                    // the thumbnail size plus 46dp of spacing.
                    titleView.getLayoutParams().width = getAvailableWidth(context) - getSmallImageSize(context) - AppHelpers.dpToPx(context, 46.0F);
                }
                // Keeps the content text exactly as wide as the title in both layouts.
                contentView.getLayoutParams().width = titleView.getLayoutParams().width;
            }else{
                bindPhotoUrl(previewInfoBean.getOriginUrl());
            }
        }
    }

    /**
     * Same width formula as imageMaxWidth, but a negative result on a narrow screen is clamped to
     * 0.
     */
    private int getAvailableWidth(Context context){
        float availableWidth = context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimension(R.dimen.activity_lone_horizontal_margin) * 2;
        if(availableWidth >= 0){
            return (int) availableWidth;
        }else{
            return 0;
        }
    }

    /**
     * The unread bar shows only for home cards with showUnread set, a new post, and not a
     * post-search card. Every other case hides it so recycled holders do not keep it.
     */
    private void bindUnreadIndicator(Topic topic){
        if (topic.isHomeCard() && showUnread) {
            if (showUnread && topic.getNewPost() && !topic.isPostSearchCard()) {
                TkUtils.setViewBackground(itemView.getContext(), unreadView);
                unreadView.setVisibility(View.VISIBLE);
            } else {
                unreadView.setVisibility(View.GONE);
            }
        } else {
            unreadView.setVisibility(View.GONE);
        }
    }

    public void setShowUnread(boolean showUnread){
        this.showUnread = showUnread;
    }

    /**
     * Fills the header, time, title and preview for a blog item. headerForumName is assigned only
     * for header cards, so this method relies on a header-card holder.
     */
    public void bindBlogItem(BlogListItem blogItem, int feedType){
        // A positive auid selects the Tapatalk user avatar and name over the forum-local ones,
        // both here and for the header title.
        String iconUrl = blogItem.getAuid() > 0 ? blogItem.getTtUserAvatar() : blogItem.getAvatar();
        bindHeaderIcon(blogItem.getFeedType(), blogItem.getForumLogo(), iconUrl, blogItem.isHomeCard(), blogItem.getUserId(), blogItem.getTapatalkForumId());

        Spanned headerTitle = blogItem.getHeaderTitle();
        if (headerTitle == null) {
            String userName = blogItem.getAuid() > 0 ? blogItem.getTtUserName() : blogItem.getUserName();
            // seemore_blog items show the user name alone, while others append the "posted a new
            // article" text.
            String action = "seemore_blog".equals(blogItem.getFeedType()) ? "" : " " + context.getString(R.string.post_a_newarticle);
            headerTitle = Html.fromHtml(ThemeUtil.getColoredHtml(context, userName,
                    R.color.text_black_3b, R.color.text_white, true) +
                    ThemeUtil.getColoredHtml(context, action, R.color.text_black_3b, R.color.text_white, false));
            blogItem.setHeaderTitle(headerTitle);
        }
        headerName.setText(headerTitle);

        String timeStr = "";
        // An empty timestamp or the literal string "null" leaves the time blank. Other values go
        // through Integer.parseInt, which throws on non-numeric text.
        if (!StringUtils.isEmpty(blogItem.getTimeStamp()) && !blogItem.getTimeStamp().equals("null") ) {
            if (AppSettings.isShortTimeFormat(context)) {
                timeStr = AppHelpers.formatRelativeTime(context, Integer.parseInt(blogItem.getTimeStamp()));
            } else {
                timeStr = AppHelpers.formatDateTime(context, Integer.parseInt(blogItem.getTimeStamp()));
            }
        }
        headerTime.setText(timeStr);
        headerForumName.setText(blogItem.getForumName());
        titleView.setText(blogItem.getBlogTitle());
        contentView.setText(blogItem.getContentPreview());

        // Blog previews are bound only for feed types with a photo layout, unlike bindTopic, which
        // always checks the preview setting.
        if (FeedAdapter.hasPhotoLayout(feedType)) {
            if(ThemeSettings.isShowPreviewImage(context)){
                if(blogItem.getPreviewInfoBean() != null){
                    bindPreviewInfo(blogItem.getPreviewInfoBean());
                }else {
                    bindPhotoUrl(blogItem.getPreviewImage());
                }
            }else{
                photoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds a topic on either card layout. The header avatar, title and time always come first,
     * then lite-mode home cards get status badges while other cards get the forum subtitle.
     */
    public void bindTopic(Topic topic, int feedType){
        bindTopicAvatar(topic);
        bindHeaderTitle(topic);
        bindHeaderTime(topic);

        if(topic.isLiteMode() && !isHeaderCard){
            bindUnreadIndicator(topic);
            bindTopicStatus(topic);
            titleView.setTopicState(topic.isDeleted(), topic.getNewPost());
        }else {
            // Null on home cards, so only header cards set the subtitle. Trending items get a
            // "trending in" prefix, and follow feeds inside forum feeds show the subforum name.
            if(headerForumName != null){
                String subTitle;
                if("follows_tt_topic".equals(topic.getFeedType()) || "follows_feed".equals(topic.getFeedType())){
                   subTitle = FeedAdapter.isForumFeed(feedType) ? topic.getSubforumNameOrTapatalkForumName() : topic.getTapatalkForumName();
                }else if("trending".equals(topic.getFeedType())){
                    subTitle = context.getString(R.string.trending_in) + " " + topic.getTapatalkForumName();
                }else{
                    subTitle = topic.getTapatalkForumName();
                }
                headerForumName.setText(subTitle);
            }
        }

        FeedActions.setTitleWithPollIcon(titleView, topic);
        if(topic.isUserFeedTopic()){
            // User-feed topics always get 2 content lines. Others repeat the constructor's rule,
            // resetting any value left by a previously bound item.
            contentView.setMaxLines(2);
        }else{
            contentView.setMaxLines(FeedAdapter.hasPhotoLayout(feedType) ? 2 : 4);
        }

        // When replies exist, the first reply's short content replaces the topic's own, skipping
        // bindShortContent and its setting check and caching.
        if(!StringUtils.isEmpty((Collection) topic.getReplyList())){
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(topic.getReplyList().get(0).getShortContent());
        }else {
            bindShortContent(topic);
        }

        // The preview bean is used when present, otherwise the plain topic image URL at the
        // default height.
        if(ThemeSettings.isShowPreviewImage(context)){
            if(topic.getPreview() != null){
                bindPreviewInfo(topic.getPreview());
            }else {
                bindPhotoUrl(topic.getTopicImgUrl());
            }
        }else{
            photoView.setVisibility(View.GONE);
        }
    }

    /**
     * Passes top=false and bottom=true, so this binds with only a bottom margin.
     */
    public void bindTopicWithTopMargin(Topic topic, int feedType, boolean markRead){
        bindTopicWithMargins(topic, feedType, false, true, markRead);
    }

    public void bindTopicWithTopMarginAndMarkRead(Topic topic, int feedType, boolean topMargin, boolean markRead){
        bindTopicWithMargins(topic, feedType, topMargin, true, markRead);
    }

    /**
     * Rebuilds the card's layout params each time, with dimen_12 applied to the top and/or bottom,
     * so margins from an earlier bind do not persist. It uses home-card views (status, mark-read),
     * so it suits non-header holders.
     */
    public void bindTopicWithMargins(Topic topic, int feedType, boolean top, boolean bottom, boolean showMarkRead){
        int margin = (int) context.getResources().getDimension(R.dimen.dimen_12);
        RecyclerView.LayoutParams recyclerViewParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerViewParams.setMargins(0, top ? margin : 0, 0, !bottom ? 0 : margin);
        contentLayout.setLayoutParams(recyclerViewParams);

        bindTopicAvatar(topic);
        // Only when requested, the mark-read icon follows the topic's new-post flag. Otherwise it
        // keeps whatever visibility it already had.
        if(showMarkRead){
            markReadIcon.setVisibility(topic.getNewPost() ? View.VISIBLE : View.GONE);
        }

        bindHeaderTitle(topic);
        bindHeaderTime(topic);
        FeedActions.setTitleWithPollIcon(titleView, topic);
        bindShortContent(topic);

        bindUnreadIndicator(topic);
        bindTopicStatus(topic);

        // Passes the deleted and new-post flags to the title view, which changes how the title is
        // drawn.
        titleView.setTopicState(topic.isDeleted(), topic.getNewPost());
        // As in bindBlogItem, the preview is bound only for photo-layout feed types.
        if (FeedAdapter.hasPhotoLayout(feedType)) {
            if(ThemeSettings.isShowPreviewImage(context)){
                if(topic.getPreview() != null){
                    bindPreviewInfo( topic.getPreview());
                }else{
                    bindPhotoUrl(topic.getTopicImgUrl());
                }
            }else{
                photoView.setVisibility(View.GONE);
            }
        }
    }
}
