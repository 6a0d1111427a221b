/*
 * Static helpers the feed screens use to act on items and cards: opening topics, blogs, forums and
 * profiles, showing login, error and card-dismiss dialogs, and adding a poll icon to topic titles.
 * openFeedItem branches on the item's runtime type (Topic, BlogListItem or FollowFeedVM) and
 * reports the feed type to TapatalkTracker at the end. handleErrorStatus maps a FeedHeader code to
 * a dialog and shares the activity's forcedFlag with showLoginDialog: while the flag is set both
 * return at once, and the 259 and 260 branches set it after showing their dialogs. The two
 * card-dismiss dialogs write a timestamp under a preference key picked by the CardActionName
 * ordinal, then remove the card from the adapter.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.AppHelpers;

import app.base.BaseActivity;
import app.text.support.helper.StringHelper;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.TopicMenuHandler;
import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.api.BlogLogger;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.TopicReplyInfoBean;
import com.syledor.tapatalkpro.directory.feed.view.vm.FollowFeedVM;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.login.ForumLoginHelper;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tools.DataChangeListener;
import com.syledor.tools.json.RequestHelper;
import com.syledor.tools.request.BaseUrls;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.Collection;

public class FeedActions {

    /**
     * Opens item according to its runtime type and, when track is true and a feed type was found,
     * reports a feed-card view afterwards.
     */
    public static void openFeedItem(Activity context, Object item, int pos, int type, boolean track) {
        RequestHelper requestHelper = new RequestHelper(context);
        String feedType = "";
        if (item instanceof Topic) {
            Topic topic = (Topic) item;
            feedType = topic.getFeedType();

            // Open type 1 is the default; only a subscribe_topic item with a post id, or any
            // follows_feed item, switches to 4. Example: a subscribe_topic item whose post id is
            // empty falls through to the final else and keeps 1.
            int topicOpenType = 1;
            if ("trending".equalsIgnoreCase(topic.getFeedType()) && (!StringUtils.isEmpty((CharSequence) topic.getLastReplyShortContent()) && !StringUtils.isEmpty((CharSequence) topic.getLastReplyAuthorName()))) {
                topicOpenType = 1;
            } else if ("subscribe_topic".equalsIgnoreCase(topic.getFeedType()) && !StringUtils.isEmpty((CharSequence) topic.getPostId())) {
                topicOpenType = 4;
            } else if ("follows_feed".equalsIgnoreCase(topic.getFeedType())) {
                topicOpenType = 4;
                // For follows_feed the first reply's post id, when it has text, is copied onto the
                // caller's own Topic, so the topic handed to openTopicForum carries it. An empty
                // list or a null first entry leaves the topic's post id as it was.
                if (StringUtils.hasItems((Collection) topic.getReplyList())) {
                    if (topic.getReplyList().get(0) != null) {
                        TopicReplyInfoBean replyInfoBean = topic.getReplyList().get(0);
                        if (StringUtils.hasText(replyInfoBean.getPostId())) {
                            topic.setPostId(replyInfoBean.getPostId());
                        }
                    }
                }
            } else {
                topicOpenType = 1;
            }
            ForumOpener.openTopicForum(
                    context,
                    topic,
                    "account",
                    "feed",
                    topicOpenType,
                    track);
        } else if (item instanceof BlogListItem) {
            BlogListItem blogItem = (BlogListItem) item;
            feedType = blogItem.getFeedType();
            TapatalkForum forum = blogItem.getTapatalkForum();
            // openBlog runs whatever the forum is; only the two logging calls below are skipped
            // when the forum is null.
            blogItem.openBlog(context, forum, track);

            if (null != forum) {
                int fid = forum.getId();
                String tid = blogItem.getBlogId();

                // The log request carries the forum id, the blog's feed type and the blog id. It
                // passes through BaseUrls.buildUrlWithDefaults before fireAndForget, and its
                // result is not read.
                String url = "http://apis.forumapp.example/log/log_feed?fid=" + fid
                        + "&type=" + blogItem.getFeedType();
                url += ("&tid=" + tid);
                requestHelper.fireAndForget(BaseUrls.buildUrlWithDefaults(context, url));
                // BlogLogger logs the same blog a second way, with the forum id as a decimal
                // string.
                new BlogLogger(context).logTopic(blogItem, String.valueOf(forum.getId()));
            }

        } else if (item instanceof FollowFeedVM) {
            FollowFeedVM followFeedItem = (FollowFeedVM) item;
            TapatalkForum tapatalkForum = followFeedItem.tapatalkForum;
            feedType = followFeedItem.feedType;
            // A follow item without a forum returns here, before the tracking step at the end, so
            // it is not tracked either.
            if (tapatalkForum == null)
                return;
            // follows_forum_feed opens the forum through the forum object. Every other follow feed
            // type starts SlidingMenuActivity directly, passing the forum's name, URL, id as a
            // string, the forum itself and need_get_config set to true.
            if ("follows_forum_feed".equals(feedType)) {
                tapatalkForum.openTapatalkForum(context);
            } else {
                Intent intent = new Intent();
                intent.putExtra("forumName", tapatalkForum.getName());
                intent.putExtra("shortcutURL", tapatalkForum.getUrl());
                intent.putExtra("forumId", String.valueOf(tapatalkForum.getId()));
                intent.putExtra("tapatalkforum", tapatalkForum);
                intent.putExtra("need_get_config", true);
                intent.setClass(context, SlidingMenuActivity.class);
                context.startActivity(intent);
            }
        }
        // feedType stays empty for item types no branch matches, which keeps them out of tracking.
        if (!StringUtils.isEmpty((CharSequence) feedType) && track) {
            TapatalkTracker.getInstance().trackFeedCardView(feedType, "Item");
        }
    }

    /**
     * Starts the forum login flow. The message is loginMessage when StringUtils.isEmpty reports it
     * non-empty, otherwise the required_membership_subforum string. Nothing happens while the
     * activity's forcedFlag is set.
     */
    public static void showLoginDialog(BaseActivity activity, ForumStatus forumStatus, String loginMessage) {
        if (activity.forcedFlag)
            return;
        ForumLoginHelper forumLoginHelper = new ForumLoginHelper(activity);
        if (StringUtils.isEmpty((CharSequence) loginMessage)) {
            forumLoginHelper.setMessage(activity.getString(R.string.required_membership_subforum));
        } else {
            forumLoginHelper.setMessage(loginMessage);
        }
        forumLoginHelper.startLogin(forumStatus, null);
    }

    /**
     * Chooses a reaction from header.code, and codes other than 256 to 260 do nothing. The early
     * forcedFlag return stops a second dialog from stacking over one that set the flag.
     */
    public static void handleErrorStatus(FeedHeader header, BaseActivity activity, ForumStatus forumStatus) {
        if (activity.forcedFlag)
            return;
        int errorType = header.code;
        String errorMessage;
        String errorUrl;
        String errorTitle;
        int resId;
        String nowError;
        switch (errorType) {
            case 257:

                // Code 257 goes straight to the login prompt with the header's message, which
                // falls back to the default text when empty.
                showLoginDialog(activity, forumStatus, header.message);

                break;
            case 259:
                errorMessage = header.message;
                // If the activity is not resumed, the dialog is skipped and forcedFlag stays
                // unset, so a later call can still show it.
                if (!activity.isResumed()) {
                    break;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(forumStatus.tapatalkForum.getName())
                        .setMessage(errorMessage)
                        .setNegativeButton(activity.getString(R.string.continue_as_guest), new GuestLoginClickListener(activity, forumStatus));

                // Change password is offered only when ProfileFragment.canChangePassword accepts
                // this forum status; the continue-as-guest button is always present.
                if (com.syledor.tapatalkpro.activity.forum.profile.ProfileFragment.canChangePassword(forumStatus)) {
                    builder.setPositiveButton(activity.getString(R.string.change_password), new ManagePasswordClickListener(activity, forumStatus));
                }
                android.content.DialogInterface.OnDismissListener onDismissListener = new LoginDialogDismissListener(activity);
                builder.setOnDismissListener(onDismissListener);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

                // Set only after show(), so later handleErrorStatus and showLoginDialog calls on
                // this activity return early for as long as the flag stays true.
                activity.forcedFlag = true;
                break;

            case 260:
                errorMessage = header.message;
                // header.url goes to DialogMessageClickListener for the open-in-browser button.
                // Unlike 259, this dialog is shown without checking whether the activity is
                // resumed.
                errorUrl = header.url;
                AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(activity)
                        .setTitle(forumStatus.tapatalkForum.getName())
                        .setMessage(errorMessage)
                        .setNegativeButton(activity.getString(R.string.open_in_broswer), new DialogMessageClickListener(activity, errorUrl));

                errorDialogBuilder.setOnDismissListener(new ForumDialogDismissListener(activity));
                AlertDialog errorDialog = errorDialogBuilder.create();
                errorDialog.show();

                activity.forcedFlag = true;
                break;

            case 256:
                // Shows the fixed forum_status title and forum_id_valid message. header.message is
                // not used and forcedFlag is not set.
                showErrorDialog(activity, activity.getString(R.string.forum_status), activity.getString(R.string.forum_id_valid));
                break;

            case 258:
                // guests are asked to log in, logged-in users see their account status
                if (!forumStatus.isLogin()) {
                    showLoginDialog(activity, forumStatus, header.message);
                    break;
                }

                // Only these five user types get a dialog; any other value, null included, leaves
                // the switch with nothing shown. Example: a logged-in banned user sees the
                // account_status title over forum_account_status_banned, and a normal user sees
                // no_permission_to_access.
                if ("banned".equals(forumStatus.getUserType())
                        || "unapproved".equals(forumStatus.getUserType())
                        || "inactive".equals(forumStatus.getUserType())
                        || "validating".equals(forumStatus.getUserType())
                        || "normal".equals(forumStatus.getUserType())) {
                    errorTitle = activity.getString(R.string.account_status);
                    if ("banned".equals(forumStatus.getUserType())) {
                        resId = R.string.forum_account_status_banned;
                        nowError = activity.getString(resId);
                    } else if ("unapproved".equals(forumStatus.getUserType())) {
                        resId = R.string.forum_account_status_unapproved;
                        nowError = activity.getString(resId);
                    } else if ("inactive".equals(forumStatus.getUserType())) {
                        resId = R.string.forum_account_status_inactive;
                        nowError = activity.getString(resId);
                    } else if ("validating".equals(forumStatus.getUserType())) {
                        resId = R.string.forum_account_status_validating;
                        nowError = activity.getString(resId);
                    } else if ("normal".equals(forumStatus.getUserType())) {
                        resId = R.string.no_permission_to_access;
                        nowError = activity.getString(resId);
                    } else {
                        nowError = "";
                    }
                    showErrorDialog(activity, errorTitle, nowError);
                }
                break;
            default:
                break;

        }
    }


    public static void showForumListDialog(Activity context, Topic topic, ForumStatus forumStatus, DataChangeListener callback) {
        TopicMenuHandler topicMenuHandler = new TopicMenuHandler(context, forumStatus);
        // Topics from the home unread or subscribe tab pass the unreadtab source label and all
        // others the plain label. The sub-forum flag is forwarded as is, and the built dialog is
        // shown immediately.
        topicMenuHandler.createTopicMenuDialog(callback,
                topic,
                topic.isHomeUnreadTab() || topic.isHomeSubscribeTab() ? "channel_forumnormalcard_unreadtab" : "channel_forumnormalcard",
                topic.isSubForumCard()
        ).show();

    }

    public static void openTopicPost(Activity context, Topic t, boolean track) {
        // t's reply list must hold at least one entry: get(0) throws on an empty list, and a null
        // first entry throws at getPostId.
        TopicReplyInfoBean post = t.getReplyList().get(0);
        int openerType = 1;

        // The fresh Topic carries only the id, title, forum id and first reply's post id, so the
        // opener sees none of t's other fields.
        Topic topic = new Topic();
        topic.setId(t.getId());
        topic.setTitle(t.getTitle());
        topic.setTapatalkForumId(t.getTapatalkForumId());
        topic.setPostId(post.getPostId());

        // Type 4 when the first reply has a post id, otherwise 1, the same pair of types
        // openFeedItem chooses between.
        if (!StringUtils.isEmpty((CharSequence) topic.getPostId())) {
            openerType = 4;
        }

        ForumOpener.openTopicForum(
                context,
                topic,
                "account",
                "feed",
                openerType,
                track);
    }

    public static void openForumProfile(Activity context, String fid, String userName, String userId, TapatalkForum tapatalkForum) {
        // tapatalkForum must be non-null because its id is read first. The profile is opened with
        // the fromFeed flag set.
        OpenForumProfileBuilder forumProfileBuilder = new OpenForumProfileBuilder(context, tapatalkForum.getId());
        forumProfileBuilder.setUserName(userName);
        forumProfileBuilder.setFid(fid);
        forumProfileBuilder.setUserId(userId);
        forumProfileBuilder.setFromFeed(true);
        forumProfileBuilder.setTapatalkForum(tapatalkForum);
        forumProfileBuilder.open();

    }

    /**
     * Hands the item to a new FeedItemActions through the setter matching its runtime type. Blogs
     * and topics without a forum, and unmatched types, leave the module created but never
     * configured.
     */
    public static void openFeedItemActions(Activity context, Object item, DataChangeListener listener) {
        FeedItemActions feedItemActionModule = new FeedItemActions(context);

        if (item instanceof FollowFeedVM) {

            FollowFeedVM feedItem = (FollowFeedVM) item;
            feedItemActionModule.setFeedItem(feedItem, listener);

        } else if (item instanceof BlogListItem) {
            BlogListItem blog = (BlogListItem) item;
            if (blog.getTapatalkForum() != null) {
                feedItemActionModule.setBlog(blog, listener);
            }
        } else if (item instanceof Topic) {
            Topic topic = (Topic) item;
            if (topic.getTapatalkForum() == null)
                return;

            boolean isForumFeedTopic = topic.isForumFeedTopic();

            feedItemActionModule.setTopic(topic, listener, isForumFeedTopic);

        }

    }

    /**
     * Asks for confirmation. On yes, records a dismiss time under a key chosen by cardType's
     * ordinal, mostly ending in suffix, either by putLong of System.currentTimeMillis or through
     * PreferenceUtil.saveDismissTime. It then removes the card at position. Since matching is by
     * ordinal, reordering or inserting CardActionName constants changes the key each card writes.
     * Example: ordinal 35 with suffix "7" saves under most_recent_card_dismiss_timemills_7.
     */
    public static void dismissFeedCard(final Context context,
                                       final CardActionName cardType,
                                       final int position,
                                       final String suffix,
                                       final FeedCardAdapter adapter) {

        // The editor is created up front and captured by the click handler, and each direct
        // putLong branch calls apply() on its own write.
        final SharedPreferences sp = PreferenceUtil.getPrefs(context);
        final SharedPreferences.Editor spe = sp.edit();

        androidx.appcompat.app.AlertDialog.Builder builder
                = new androidx.appcompat.app.AlertDialog.Builder(context);
        final Context dismissContext = context;
        builder.setMessage(R.string.showless);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String spKey;

                // card types are matched by their enum position
                switch (cardType.ordinal()) {

                    case 0:
                        spe.putLong("feed_welcomecard_close_time", System.currentTimeMillis()).apply();
                        break;
                    case 1:
                        spe.putLong("show_tell_friends_card", System.currentTimeMillis()).apply();
                        break;
                    case 8:
                        spe.putLong("show_feed_personalize_tapatalk_card", System.currentTimeMillis()).apply();
                        break;
                    case 14:
                        spKey = StringHelper.newBuilder("show_main_feed_subforum_card").append(suffix).toString();
                        spe.putLong(spKey, System.currentTimeMillis()).apply();
                        break;
                    case 19:
                        spKey = "show_feed_personalize_tapatalk_card" + suffix;
                        spe.putLong(spKey, System.currentTimeMillis()).apply();
                        break;
                    // Cases 28 and 30 also delete a cached feed list through AppHelpers, and case
                    // 55 also removes the suffix entry from ForumTrendingCache.
                    case 28:
                        StringHelper.putCurrentTime(spe, StringHelper.newBuilder("show_forum_feed_chatroom_card").append(suffix).toString());
                        AppHelpers.deleteCache(dismissContext, AppHelpers.getCacheFilePath("feedlist_chatroom_data_cache_key660", suffix));
                        break;
                    case 30:
                        StringHelper.putCurrentTime(spe, StringHelper.newBuilder("show_main_feed_subforum_card").append(suffix).toString());
                        AppHelpers.deleteCache(dismissContext, AppHelpers.getCacheFilePath(suffix, "feedlist_recommend_subforum_data_cache_key660"));
                        break;
                    case 34:
                        PreferenceUtil.saveDismissTime(dismissContext, "forum_feed_forums_card_dismiss_timemills" + suffix);
                        break;
                    case 35:
                        PreferenceUtil.saveDismissTime(dismissContext, "most_recent_card_dismiss_timemills_" + suffix);
                        break;
                    case 36:
                        PreferenceUtil.saveDismissTime(dismissContext, "subscribed_subforums_card_dismiss_timemills_" + suffix);
                        break;
                    case 37:
                        PreferenceUtil.saveDismissTime(dismissContext, "unread_discussions_card_dismiss_timemills_" + suffix);
                        break;
                    case 38:
                        PreferenceUtil.saveDismissTime(dismissContext, "subscribed_discussions_card_dismiss_timemills_" + suffix);
                        break;
                    case 39:
                        PreferenceUtil.saveDismissTime(dismissContext, "last_dismiss_forum_welcome_message_timemills_prefix" + suffix);
                        break;
                    case 40:
                        PreferenceUtil.saveDismissTime(dismissContext, "forum_feed_forumupdate_dismiss_timemills" + suffix);
                        break;
                    case 54:
                        spe.putLong("show_feed_google_trending_card", System.currentTimeMillis()).apply();
                        break;
                    case 55:
                        new ForumTrendingCache(dismissContext).remove(suffix);
                        spKey = "show_feed_forum_trending_card" + suffix;
                        spe.putLong(spKey, System.currentTimeMillis()).apply();
                        break;
                    // 56 and 58 share one key and 55 and 57 share another. Only 55 also clears the
                    // trending cache.
                    case 56:
                    case 58:
                        spKey = "show_feed_new_articles_card" + suffix;
                        spe.putLong(spKey, System.currentTimeMillis()).apply();
                        break;
                    case 57:
                        spKey = "show_feed_forum_trending_card" + suffix;
                        spe.putLong(spKey, System.currentTimeMillis()).apply();
                        break;
                    case 64:
                        // The only saveDismissTime call here whose key has no suffix.
                        PreferenceUtil.saveDismissTime(dismissContext, "show_recent_forum_card");
                        break;
                    case 73:
                        spKey = "show_feed_gallery_card" + suffix;
                        spe.putLong(spKey, System.currentTimeMillis()).apply();
                        break;
                    case 80:
                        spe.putLong("show_inbox_card" + suffix, System.currentTimeMillis()).apply();
                        break;
                    case 84:
                        spe.putLong("show_notification_card" + suffix, System.currentTimeMillis()).apply();
                        break;
                    case 94:
                        spe.putLong("show_currently_online_card" + suffix, System.currentTimeMillis()).apply();
                        break;
                    default:
                        break;

                }

                // The card is removed for every confirmed ordinal, even ones the switch does not
                // match. A null adapter skips the removal, but the preference write has already
                // happened.
                if (adapter != null) {
                    adapter.removeItemAt(position);
                }

            }
        });
        // Cancel closes the dialog without writing anything or touching the adapter.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }


    /**
     * Same confirm-then-dismiss flow as dismissFeedCard, but with a custom title and fewer
     * ordinals. 14, 30, 54 to 58 and 73 write a key; any other confirmed card is only removed from
     * the adapter.
     */
    public static void showDismissCardDialog(final Context context, final CardActionName cardType, final int position,
                                             final String suffix, String dialogTitleTopic, final FeedCardAdapter adapter) {

        int stringId = R.string.yes;
        String dismissKey;
        // A non-empty dialogTitleTopic formats leftright_card_moredialog_title with the topic
        // wrapped in double quotes and labels the positive button dismiss. Otherwise the title is
        // showless and the label yes. Example: "News" is passed into the format as the six
        // characters "News" with the quotes included.
        boolean firstFlag = !StringUtils.isEmpty((CharSequence) dialogTitleTopic);
        if (firstFlag) {
            stringId = R.string.dismiss;
            dismissKey = context.getString(R.string.leftright_card_moredialog_title, "\"" + dialogTitleTopic + "\"");
        } else {
            dismissKey = context.getString(R.string.showless);
        }

        final SharedPreferences sp = PreferenceUtil.getPrefs(context);
        final SharedPreferences.Editor editor = sp.edit();
        androidx.appcompat.app.AlertDialog.Builder builder
                = new androidx.appcompat.app.AlertDialog.Builder(context);

        // The title is an inflated layout, not setTitle, so that layout must contain
        // feedcard_dialog_title or findViewById returns null and setText throws.
        View titleView = LayoutInflater.from(context).
                inflate(R.layout.feedcard_dialog_title_textview, null);
        TextView dialogTitleTextView = (TextView) titleView.findViewById(R.id.feedcard_dialog_title);

        dialogTitleTextView.setText(dismissKey);
        builder.setCustomTitle(titleView);

        builder.setPositiveButton(stringId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String spKey;

                // card types are matched by their enum position
                switch (cardType.ordinal()) {

                    case 14:
                        spKey = "show_main_feed_subforum_card" + suffix;
                        editor.putLong(spKey, System.currentTimeMillis()).apply();
                        break;
                    case 30:
                        StringHelper.putCurrentTime(editor, StringHelper.newBuilder("show_main_feed_subforum_card").append(suffix).toString());
                        AppHelpers.deleteCache(context, AppHelpers.getCacheFilePath(suffix, "feedlist_recommend_subforum_data_cache_key660"));
                        break;
                    case 54:
                        editor.putLong("show_feed_google_trending_card", System.currentTimeMillis()).apply();
                        break;
                    case 55:
                        new ForumTrendingCache(context).remove(suffix);
                        spKey = "show_feed_forum_trending_card" + suffix;
                        editor.putLong(spKey, System.currentTimeMillis()).apply();
                        break;
                    case 56:
                    case 58:
                        spKey = "show_feed_new_articles_card" + suffix;
                        editor.putLong(spKey, System.currentTimeMillis()).apply();
                        break;
                    case 57:
                        spKey = "show_feed_forum_trending_card" + suffix;
                        editor.putLong(spKey, System.currentTimeMillis()).apply();
                        break;
                    case 73:
                        spKey = "show_feed_gallery_card" + suffix;
                        editor.putLong(spKey, System.currentTimeMillis()).apply();
                        break;
                    default:
                        break;

                }

                if (adapter != null) {
                    adapter.removeItemAt(position);
                }

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();

    }


    public static void openPublicProfile(Context context, Object data) {
        // Only FollowFeedVM supplies an author id. Any other data, or an id of zero or below,
        // opens nothing; a positive id is passed on as a decimal string with the source feed.
        int authorId = 0;
        if (data instanceof FollowFeedVM)
            authorId = ((FollowFeedVM) data).auId;


        if (authorId > 0)
            PublicProfilesActivity.start(context, String.valueOf(authorId), "feed");
    }

    /**
     * The only button uses NoOpClickListener. No dismiss listener is set, and forcedFlag is left
     * unchanged.
     */
    public static void showErrorDialog(BaseActivity context, String title, String message) {

        // handleErrorStatus uses this for code 256 and for the account-status messages of code
        // 258.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(context.getString(R.string.loginerrordialog_yes), new NoOpClickListener());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Sets textView's text to the topic title. For a topic with a poll, the title is built through
     * Html.fromHtml with a leading poll image and two non-breaking spaces.
     */
    public static void setTitleWithPollIcon(TextView textView, Topic topic) {
        CharSequence sequenceChar = topic.getTitle();
        if (topic.isHasPoll()) {

            // The img src is R.drawable.poll's resource id formatted as a decimal string.
            // ResourceImageGetter receives that string along with the view's current text size.
            String html = "<img src='%1$s'>&#160;&#160;";
            html = StringHelper.newBuilder(String.format(html, R.drawable.poll)).append(topic.getTitle()).toString();

            float size = textView.getTextSize();
            sequenceChar = Html.fromHtml(html, new ResourceImageGetter(textView, size), null);
            // Each parsed ImageSpan is replaced by a CenteredImageSpan over the same range and
            // drawable. This runs only when fromHtml returned a SpannableStringBuilder; otherwise
            // the default image spans stay. The spans array is taken before the loop, so editing
            // spans inside it is allowed.
            if (sequenceChar instanceof SpannableStringBuilder) {
                SpannableStringBuilder ssb = (SpannableStringBuilder) sequenceChar;

                ImageSpan[] ims = ((Spanned) sequenceChar).getSpans(0, ((Spanned) sequenceChar).length(),
                        android.text.style.ImageSpan.class);
                for (ImageSpan i : ims) {
                    int mStart = ((Spanned) sequenceChar).getSpanStart(i);
                    int mEnd = ((Spanned) sequenceChar).getSpanEnd(i);


                    Drawable bitmapDrawable = i.getDrawable();
                    CenteredImageSpan mCenteredImageSpan = new CenteredImageSpan(bitmapDrawable, DynamicDrawableSpan.ALIGN_BASELINE);
                    ssb.setSpan(mCenteredImageSpan, mStart, mEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    ssb.removeSpan(i);

                }
            }
        }
        textView.setText(sequenceChar);
    }
}
