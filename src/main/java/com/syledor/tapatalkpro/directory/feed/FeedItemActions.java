/*
 * Builds and runs the "more actions" dialog for a feed card. A caller constructs it with an
 * Activity, and optionally the card's forum, then calls setTopic, setBlog or setFeedItem; each
 * copies the card's ids, feed type and names into fields and opens the dialog. A tap in the dialog
 * goes to handleMenuAction, which changes local settings, calls a remote URL, or, for subscription
 * and follow changes, runs runFeedAction to fetch the forum status and hand off to
 * ForumStatusCallback. Several actions then prune the adapter's list through filterFeedList, which
 * matches other cards on author, forum or tag depending on the feed type.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syledor.tapatalkpro.api.ForumEngineTask;
import com.syledor.tapatalkpro.api.ForumLoader;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.api.InterestTagManager;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.BlogPostShare;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.InterestTagHelper;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.TopicReplyInfoBean;
import com.syledor.tapatalkpro.directory.feed.view.vm.FollowFeedVM;
import com.syledor.tapatalkpro.link.ShareHelper;
import com.syledor.tapatalkpro.link.UrlBuilder;
import com.syledor.tapatalkpro.settings.AdvanceSettingActivity;
import com.syledor.tapatalkpro.settings.FeedSettingsHelper;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.DataChangeListener;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;
import com.syledor.tools.request.ServiceUrls;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.Iterator;

import shared.text.builder.outline.StringHelper;
import app.base.BaseActivity;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One instance serves one card: the setters overwrite the shared fields, and the dialog, its
 * callbacks and ForumStatusCallback all read them, so a setter must run before any action does.
 */
public class FeedItemActions {
    Activity activity;
    TapatalkForum forum;
    /**
     * Numeric author id of the acted-on card; filterItem removes other cards whose author id
     * matches it in user-based feeds.
     */
    private int auId;
    private BlogListItem blog;
    /**
     * Card given to setFeedItem; the "ignore" action for forum-follow feeds removes exactly this
     * object from the adapter.
     */
    private FollowFeedVM feedItem;
    private String actionType = "", tag;
    private boolean feedEnabled = false;
    /**
     * When no TapatalkForum is known, runFeedAction and the share action load the forum by
     * forumId, and the "trending" filter compares cards against it; subforumId must be non-empty
     * for "un_subscribe_subforum".
     */
    private String forumId = "", subforumId = "", authorName = "";
    /**
     * User targeted by an unfollow; ForumStatusCallback passes it to FollowRequester. Which user
     * it names depends on the feed type, as chosen in setTopic.
     */
    String userId = "";
    /**
     * feedType picks the dialog title, the filter rule in filterItem and the branches of the share
     * and settings actions.
     */
    private String feedType = "", tagDisplay = "", title = "", feedDescription = "";
    private boolean showReplies = false;
    /**
     * Reply authors offered as separate ignore entries; the dialog adapter receives this same
     * list, and the ignore_reply_user actions remove from it by position.
     */
    private ArrayList<TopicReplyInfoBean> replyList = new ArrayList<>();
    /**
     * Spinner opened by the share action and closed by openForum's callbacks.
     */
    private ProgressDialog progressDialog;
    Topic topic;
    DataChangeListener adapter;
    /**
     * Forum name used in dialog titles when no TapatalkForum is known.
     */
    private String fallbackName = "";

    /**
     * Without a forum, actions take it later from the card or load it by forumId.
     */
    public FeedItemActions(Activity activity) {
        this.activity = activity;
        actionType = "";
        StringUtils.prepare();
        feedEnabled = true;
    }

    /**
     * A forum given here takes precedence, because the setters fill forum from the card only while
     * it is still null.
     */
    public FeedItemActions(Activity activity, TapatalkForum forum) {
        this.activity = activity;
        actionType = "";
        StringUtils.prepare();
        feedEnabled = true;
        this.forum = forum;
    }

    /**
     * Runs the action string picked in the dialog. Cases that return skip the final pruning; cases
     * that break (subforum unsubscribe with an id, tag unsubscribe, trending unsubscribe,
     * hide_tag) reach filterFeedList, so related cards vanish at once.
     */
    private void handleMenuAction(final String actionType) {
        switch (actionType) {
            case "ignore_discussion":
            case "ignore_this_post":
            case "ignore_tags":
                topic.setFeedTopic(true);
                topic.setUserFeedTopic(true);
                topic.itemLongClickAction(activity, null, topic, adapter, 7);
                return;

            case "un_subscribe_subforum":
                // Without a subforum id there is nothing to unsubscribe from, so an info dialog is
                // shown and the list is left unchanged.
                if (StringUtils.isEmpty(subforumId)) {
                    new AlertDialog.Builder(activity)
                            .setMessage(activity.getString(R.string.feedcard_dialog_nosubforumid_message))
                            .setPositiveButton(activity.getString(R.string.agree), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).create().show();
                    return;
                } else {
                    runFeedAction(actionType);
                }
                break;
            // The server-side unsubscribe runs asynchronously while the card is removed from the
            // list right away; this case needs the adapter to be a FeedCardAdapter, or the cast
            // fails.
            case "un_subscribe_topic":
                runFeedAction(actionType);
                //remove from list
                ((FeedCardAdapter) adapter).getDataList().remove(topic);
                ((FeedCardAdapter) adapter).notifyDataSetChanged();

                // Also asks the feed service to drop this topic's entries, sending the tapatalk
                // forum id as fid and the topic id as tid; the response is ignored.
                String url = BaseUrls.buildUrlWithDefaults(activity, "https://apis.forumapp.example/api/feed/deleteByTopic");
                url = StringHelper.concat(url, "&fid=", topic.getTapatalkForumId());
                url = StringHelper.concat(url, "&tid=", topic.getId());
                new NetworkClient(activity).fetch(url, new NetworkClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {
                    }
                });
                return;
            // Unfollows through ForumStatusCallback, prunes this author's cards locally, then
            // notifies the rest of the app through ForumUtils.
            case "un_follow_user":
                runFeedAction(actionType);
                filterFeedList();
                ForumUtils.onUserUnfollowed();
                return;

            // Unsubscribes the tag remotely and removes it from the stored tags; the break then
            // prunes cards with this tag.
            case "un_subscribe_tags":
                new InterestTagManager(activity).unsubscribeTag(topic.getTag());
                InterestTagHelper.removeTag(activity, topic.getTag());
                break;

            // Turns off new and trending discussions for this forum in preferences, keyed by the
            // setting name, "|" and the forum id, and sends the switch change to the server; the
            // break then prunes cards from this forum.
            case "un_subscribe_trending":
                FeedSettingsHelper.setForumFeedSetting(activity, topic.getTapatalkForumId(), true);
                PreferenceUtil.getPreferences(activity).edit().putBoolean("feedsettings_newdiscussion|" + topic.getTapatalkForumId(), false).apply();
                PreferenceUtil.getPreferences(activity).edit().putBoolean("feedsettings_trendingdiscussion|" + topic.getTapatalkForumId(), false).apply();

                String settingUrl = ServiceUrls.accountSwitchesUrl(activity, topic.getTapatalkForumId(), -1, 0, 0, -1);
                ForumOpener.fetchRemote(activity, settingUrl, null);
                break;

            // Blog cards are shared directly from the blog and the forum's CMS URL. Other cards
            // need a forum status to build a topic link, so a spinner stays up while openForum or
            // the forum lookup runs.
            case "share":
                if ("seemore_blog".equals(feedType)) {
                    if (blog == null || forum == null) {
                        return;
                    }
                    String cmsUrl = forum.getCms_url();
                    StringUtils.prepare();
                    ShareHelper.shareBlog(activity, blog, forumId, cmsUrl, true);
                    return;
                }
                progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(activity.getResources().getString(R.string.loading));
                progressDialog.show();
                if (forum != null) {
                    openForum(forum);
                    return;
                }
                // With neither a forum nor an id nothing can be loaded, so the spinner is closed
                // at once.
                if (StringUtils.isEmpty(forumId)) {
                    progressDialog.dismiss();
                    return;
                }
                new ForumLoader(activity).loadForums(forumId, new ForumLoader.ForumListCallback() {
                    @Override
                    public void onForumsLoaded(ArrayList<TapatalkForum> result) {
                        // Only the first loaded forum is used.
                        if (result != null && result.size() > 0) {
                            TapatalkForum tapatalkForum = result.get(0);
                            openForum(tapatalkForum);
                        }
                    }
                });
                return;
            // Opens advanced settings for the card's tag (as an interest) or for its forum; a
            // non-tag card with no known forum opens nothing.
            case "feed_settings":
                if ("tag".equals(feedType)) {
                    String tagValue = topic.getTag();
                    InterestTag interestTag = InterestTag.getTag(activity, tagValue);
                    Intent intent = new Intent(activity, AdvanceSettingActivity.class);
                    intent.putExtra("channel", "site_feedsettings");
                    intent.putExtra("interest", interestTag);
                    intent.putExtra("isInterest", true);
                    activity.startActivity(intent);
                } else {
                    if (forum != null) {
                        Intent intent = new Intent(activity, AdvanceSettingActivity.class);
                        intent.putExtra("channel", "site_feedsettings");
                        intent.putExtra("tapatalkforum", forum);
                        intent.putExtra("isInterest", false);
                        activity.startActivity(intent);
                    }
                }
                return;
            case "hide_tag":
                InterestTagManager manager = new InterestTagManager(activity);
                manager.updateTag(StringUtils.normalize(topic.getTag()), 0, 0);
                InterestTag tag = InterestTagHelper.findTag(activity, topic.getTag());
                // A tag not found in local storage gets only the remote update, but the break
                // still prunes cards with this tag.
                if (tag == null) {
                    break;
                }
                tag.setIsShowInFeed(false);
                ArrayList<InterestTag> list = new ArrayList<>();
                list.add(tag);
                FeedSettingsHelper.saveInterestTags(activity, list);
                break;
            // Forum-follow cards are removed from the adapter directly. Other cards reopen in a
            // fresh instance whose actionType is set before setTopic, so its showMoreDialog shows
            // the ignore title and skips buildActions.
            case "ignore":
                if ("follows_forum_feed".equals(feedType) || "follows_subforum_feed".equals(feedType)) {
                    if (feedItem != null) {
                        BlogPostShare post = new BlogPostShare();
                        post.setFeedId(feedDescription);
                        post.setAction(2);
                        StringUtils.prepare();
                        adapter.removeItem(feedItem);
                    }
                } else {
                    FeedItemActions feedActions = new FeedItemActions(activity);
                    feedActions.actionType = "ignore";
                    feedActions.setTopic(topic, adapter, showReplies);
                }
                return;
            // The three ignore_reply_user entries ignore the reply author at position 0, 1 or 2,
            // after checking the list is long enough; removing the entry also drops it from the
            // list the dialog adapter shares.
            case "ignore_reply_user1":
                if (replyList != null && replyList.size() > 0) {
                    final TopicReplyInfoBean user = replyList.remove(0);
                    ignoreUser(user);
                } else {
                    return;
                }
                return;
            case "ignore_reply_user2":
                if (replyList != null && replyList.size() > 1) {
                    final TopicReplyInfoBean user = replyList.remove(1);
                    ignoreUser(user);
                } else {
                    return;
                }
                return;
            case "ignore_reply_user3":
                if (replyList != null && replyList.size() > 2) {
                    final TopicReplyInfoBean user = replyList.remove(2);
                    ignoreUser(user);
                } else {
                    return;
                }
                return;
            case "ignore_this_blog":
                // Only blog cards carry a blog; otherwise this action does nothing.
                if (blog == null) {
                    return;
                }
                BlogPostShare blogPostShare = new BlogPostShare();
                blogPostShare.setTitle(blog.getBlogTitle());
                blogPostShare.setContent(blog.getContent());
                blogPostShare.setForumId(blog.getTapatalkForumId());
                blogPostShare.setUserId(blog.getUserId());
                blogPostShare.setBlogId(blog.getBlogId());
                blogPostShare.setType("blog");
                blogPostShare.setAction(2);
                StringUtils.prepare();
                adapter.removeItem(blog);
                return;
            default:
                return;
        }
        filterFeedList();
    }

    /**
     * Fetches the forum status, builds the topic's share link on an IO thread and shares it on the
     * main thread. The subscription is bound to the activity's lifecycle, so activity must be a
     * BaseActivity. Both an error and a delivered link close the share spinner. Without a topic
     * nothing is fetched.
     */
    private void openForum(TapatalkForum forum) {
        if (forum != null && topic != null) {
            new ForumEngineTask(activity, forum, TapatalkEngine.CallMethod.ASNC).fetchForumStatus(true, new ForumEngineTask.ForumStatusCallback() {
                @Override
                public void onSuccess(ForumStatus status) {
                    final UrlBuilder urlBuilder = new UrlBuilder(activity, status);
                    urlBuilder.getTopicLink(topic).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(((BaseActivity) activity).bindToLifecycle())
                            .subscribe(new Subscriber<String>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onNext(String link) {
                                    ShareHelper.shareTopic(activity, status, link, topic, null);
                                    progressDialog.dismiss();
                                }
                            });
                }

                @Override
                public void onError(int error, String message) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Server-side actions need a ForumStatus, so this fetches it for the known forum or first
     * loads the forum by forumId; ForumStatusCallback then carries out actionType. If the lookup
     * returns no forum, the action is dropped without notice.
     */
    private void runFeedAction(final String actionType) {
        if (forum != null) {
            new ForumEngineTask(activity, forum,
                    TapatalkEngine.CallMethod.ASNC)
                    .fetchForumStatus(true, new ForumStatusCallback(this, actionType));
        } else {
            new ForumLoader(activity).loadForums(forumId, new ForumLoader.ForumListCallback() {
                @Override
                public void onForumsLoaded(ArrayList<TapatalkForum> result) {
                    if (result != null && result.size() > 0) {
                        TapatalkForum tapatalkForum = result.get(0);
                        new ForumEngineTask(activity, tapatalkForum,
                                TapatalkEngine.CallMethod.ASNC).fetchForumStatus(true, new ForumStatusCallback(FeedItemActions.this, actionType));
                    }
                }
            });
        }
    }

    /**
     * Removes cards related to the acted-on card from the adapter's list. It iterates a copy, so
     * removing from the real list does not disturb the loop. Topics supply author id, tapatalk
     * forum id and tag; FollowFeedVM items supply au id and forum id; all other entries, such as
     * header strings, are kept.
     */
    private void filterFeedList() {
        if (adapter instanceof FeedCardAdapter) {
            ArrayList<Object> list = ((FeedCardAdapter) adapter).getDataList();
            if (list == null || list.size() == 0) {
                return;
            }

            ArrayList<Object> temp = new ArrayList<>();
            temp.addAll(list);
            Iterator<Object> iterator = temp.iterator();
            while (iterator.hasNext()) {
                Object o = iterator.next();
                String authorId, forumId = "", tag = "";
                int userId = 0;
                if (o instanceof Topic) {
                    Topic topic = (Topic) o;
                    authorId = topic.getAuthorId();
                    if (StringUtils.isEmpty(authorId)) {
                        // A topic without an author id is kept, even when filtering by tag or
                        // forum.
                        continue;
                    }
                    try {
                        // A non-numeric author id leaves userId at 0, which filterItem never
                        // matches.
                        userId = Integer.valueOf(authorId);
                    } catch (Exception ignored) {
                    }
                    topic.getForumId();
                    forumId = topic.getTapatalkForumId();
                    tag = topic.getTag();
                } else if (o instanceof FollowFeedVM) {
                    FollowFeedVM item = (FollowFeedVM) o;
                    TapatalkForum forum = item.tapatalkForum;
                    // A FollowFeedVM without a forum is skipped; the pass goes on with later items.
                    if (forum == null) {
                        continue;
                    }
                    userId = item.auId;
                    forumId = String.valueOf(forum.getId());
                } else {
                    continue;
                }

                filterItem(list, o, userId, forumId, tag);
            }

            ((FeedCardAdapter) adapter).notifyDataSetChanged();
            // The check uses the remaining size: a list of 9 entries that loses 4 cards has 5 left
            // and triggers the shrink notice.
            if (list.size() <= 5) {
                ForumUtils.onFeedListShrunk();
            }
        }
    }

    // Removes the item when it shares the acted-on card's author, forum or tag, depending on the feed type.
    private void filterItem(ArrayList<Object> list, Object item, int userId, String forumIdValue, String tagValue) {
        switch (feedType) {
            case "follows_feed":
            case "like_post":
            case "thank_post":
            case "follows_forum_feed":
            case "follows_subforum_feed":
            case "follows_tt_topic":
                // For example, auId 42 removes every card whose author id parses to 42, including
                // the acted-on card; a card with userId 0 always stays.
                if (userId == 0 || auId != userId) {
                    return;
                }
                break;
            case "tag":
                // Compares the acted-on card's tag with this item's tag, so tagging "android"
                // removes every topic tagged "android".
                if (!tag.equals(tagValue)) {
                    return;
                }
                break;
            case "trending":
                // Trending feeds drop every card from the same forum id.
                if (!forumId.equals(forumIdValue)) {
                    return;
                }
                break;
            // Other feed types prune nothing.
            default:
                return;
        }
        list.remove(item);
    }

    /**
     * Builds the action list from the card state and shows it in a dialog whose title explains why
     * the card is in the feed: the author for follow, like and thank feeds, the forum for
     * trending, topic and forum for topic subscriptions, subforum and forum for new-discussion
     * feeds, otherwise the card title. In ignore mode the action list is not built and the title
     * is replaced.
     */
    private void showMoreDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final FeedMoreActionAdapter feedMoreActionAdapter = new FeedMoreActionAdapter(activity);
        feedMoreActionAdapter.setFeedType(feedType);
        feedMoreActionAdapter.setUserName(tagDisplay);
        feedMoreActionAdapter.setForumId(forumId);
        feedMoreActionAdapter.setReplyInfos(replyList);
        feedMoreActionAdapter.setOwnerId(auId);
        if ("ignore".equals(actionType)) {
            StringUtils.prepare();
        } else {
            feedMoreActionAdapter.buildActions();
        }

        String tapatalkForumName;
        if (forum != null) {
            tapatalkForumName = forum.getName();
        } else {
            tapatalkForumName = fallbackName;
        }
        String titleText = "";
        View titleLayout = LayoutInflater.from(activity).inflate(R.layout.feedcard_dialog_title_textview, null);
        TextView titleTextView = titleLayout.findViewById(R.id.feedcard_dialog_title);
        if ("follows_tt_topic".equals(feedType)
                || "follows_feed".equals(feedType)
                || "follows_forum_feed".equals(feedType)
                || "follows_subforum_feed".equals(feedType)
                || "like_post".equals(feedType)
                || "thank_post".equals(feedType)) {
            titleText = activity.getString(R.string.user_topic_card_moredialog_title, ("\"" + authorName + "\""));
        } else if ("trending".equals(feedType)) {
            titleText = activity.getString(R.string.trending_card_moredialog_title, ("\"" + tapatalkForumName + "\""));
        } else if ("subscribe_topic".equals(feedType)) {
            titleText = activity.getString(R.string.subscribe_card_moredialog_title, title, ("\"" + tapatalkForumName + "\""));
        } else if ("forum_new_discussion".equals(feedType) || "subscribe_forum".equals(feedType) || "forum_new_reply".equals(feedType)) {
            titleText = activity.getString(R.string.see_this_post_because_you_subscribe_subforum, ("\"" + topic.getSubforumNameOrTapatalkForumName() + "\""), ("\"" + tapatalkForumName + "\""));
        } else {
            titleText = title;
        }
        if ("ignore".equals(actionType)) {
            titleText = activity.getString(R.string.feedcard_dialog_ignore_title);
        }
        titleTextView.setText(titleText);
        builder.setCustomTitle(titleLayout);

        builder.setAdapter(feedMoreActionAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Each adapter item is the action string that handleMenuAction switches on.
                String actionType = feedMoreActionAdapter.getItem(which);
                handleMenuAction(actionType);
            }
        });
        builder.create().show();
    }

    /**
     * Asks the service to ignore a reply author in this topic's forum, adding fid and uid only
     * when non-empty and target_au_id only when above 0; the request is not awaited before the
     * adapter is told its data changed. The local auId shadows the field.
     */
    private void ignoreUser(TopicReplyInfoBean user) {
        String fid = topic.getTapatalkForumId();
        String uid = user.getUserId();
        int auId = user.getAuId();
        String url = BaseUrls.buildUrlWithDefaults(activity, "https://apis.forumapp.example/api/ignore_user");
        if (!StringUtils.isEmpty(fid)) {
            url = StringHelper.concat(url, "&fid=", fid);
        }
        if (!StringUtils.isEmpty(uid)) {
            url = StringHelper.concat(url, "&uid=", uid);
        }
        if (auId > 0) {
            url = StringHelper.concatInt(url, "&target_au_id=", auId);
        }
        ForumOpener.fetchRemote(this.activity, url, null);
        this.adapter.onDataChanged();
    }

    /**
     * Copies the blog card's ids, names and feed type into the fields and opens the dialog;
     * authorName prefers the Tapatalk user name and falls back to the forum user name.
     */
    public void setBlog(BlogListItem blog, DataChangeListener adapter) {
        this.blog = blog;
        this.adapter = adapter;
        if (forum == null) {
            forum = blog.getTapatalkForum();
        }
        forumId = blog.getTapatalkForumId();
        auId = blog.getAuid();
        userId = this.blog.getUserId();
        feedType = this.blog.getFeedType();
        tag = this.blog.getTag();
        tagDisplay = this.blog.getTagDisplay();
        authorName = !StringUtils.isEmpty(this.blog.getTtUserName()) ? this.blog.getTtUserName() : this.blog.getUserName();
        title = this.blog.getBlogTitle();
        this.blog.getContent();
        showMoreDialog();

    }

    /**
     * Copies the topic's state and opens the dialog. userId, the unfollow target, depends on the
     * feed type: like and thank cards use the topic's Tapatalk au id, follow cards with replies
     * use the first reply author, all others the topic author.
     */
    public void setTopic(Topic item, DataChangeListener adapter, boolean showReply) {
        this.adapter = adapter;
        if (forum == null) {
            forum = item.getTapatalkForum();
        }
        this.topic = item;
        forumId = topic.getTapatalkForumId();
        try {
            // A non-numeric author id keeps auId's previous value, 0 on a fresh instance.
            auId = Integer.valueOf(topic.getAuthorId());
        } catch (Exception ignored) {
        }
        feedType = topic.getFeedType();
        subforumId = topic.getForumId();
        tag = topic.getTag();
        tagDisplay = topic.getTagDisplay();
        title = topic.getTitle();
        topic.getShortContent();
        replyList = topic.getReplyList();
        showReplies = showReply;

        if ("like_post".equals(item.getFeedType()) || "thank_post".equals(item.getFeedType())) {
            userId = item.getTtAuid() + "";
            authorName = topic.getDisplayUsername();
        } else if (("follows_tt_topic".equals(item.getFeedType()) || "follows_feed".equals(item.getFeedType()))
                && item.getReplyList() != null && item.getReplyList().size() > 0) {
            userId = item.getReplyList().get(0).getUserId();
            authorName = item.getReplyList().get(0).getUserName();
        } else {
            userId = item.getAuthorId();
            authorName = item.getAuthorName();
        }

        showMoreDialog();
    }

    /**
     * Fills state from a follow-feed item; with no forum from the constructor or the item, no
     * dialog is shown. userId here is the forum's user id, and feedDescription holds the feed id.
     */
    public void setFeedItem(FollowFeedVM item, DataChangeListener adapter) {
        this.feedItem = item;
        this.adapter = adapter;
        if (forum == null) {
            forum = item.tapatalkForum;
        }
        if (forum == null) {
            return;
        }
        forumId = String.valueOf(forum.getId());
        auId = item.auId;
        userId = forum.getUserId();
        feedType = item.feedType;
        title = forum.getName();
        feedDescription = item.feedId;
        authorName = item.userName;
        showMoreDialog();
    }

    public void setFallbackName(String fallbackName) {
        this.fallbackName = fallbackName;
    }
}
