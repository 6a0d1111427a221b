/*
 * Turns a raw link string into a RedirectBean that says which screen to show, then starts that
 * screen. buildLinkChain runs RxJava stages in a fixed order: normalizeUrl rewrites custom schemes
 * to http, and parseUrl picks a parser that fills a LinkTarget. Next, fetchForumForLink attaches
 * forum data and classifyLink may retype the link as a forum index or an external URL. prepareLink
 * then sets the back-to value, and resolveTargetType may ask the forum for a topic, post or
 * subforum id. Every stage changes the same LinkTarget and RedirectBean in place, so later stages
 * see earlier edits. openLink is called on its own with the chain's result and switches on the
 * target's integer type.
 */
package com.syledor.tapatalkpro.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.action.directory.ForumListFetcher;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubForumActivity;
import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.api.ForumRedirectResolver;
import com.syledor.tapatalkpro.api.RedirectBean;
import com.syledor.tapatalkpro.api.TopicIdFetcher;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.LinkTarget;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.chat.ChatRoomChatActivity;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.forum.conversation.TkConversationActivity;
import com.syledor.tapatalkpro.forum.home.blog.BlogActivity;
import com.syledor.tapatalkpro.forum.pm.PMContentActivity;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tools.tracking.TapatalkTracker;

import app.base.BaseActivity;

import app.common.util.text.StringHelper;

import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Carries only the Context that the forum-fetch and topic-lookup stages need. buildLinkChain makes
 * a fresh instance for each chain.
 */
public class DeepLinkHandler {
    Context context;

    public DeepLinkHandler(Context context) {
        this.context = context;
    }

    /**
     * Passes flag true and no tag. A nonzero forceId supplies the forum id when the parsed link
     * has neither a forum id nor a forum URL.
     */
    public static Observable<RedirectBean> resolveForumLink(BaseActivity context, final String url, final int forceId) {
        return buildLinkChain(context, url, null, true, forceId);
    }

    /**
     * Like resolveForumLink, but id travels as the chain's tag argument.
     */
    public static Observable<RedirectBean> resolveForumLinkWithId(BaseActivity context, final String url, final String id, final int forceId) {
        return buildLinkChain(context, url, id, true, forceId);
    }

    /**
     * Passes forceId 0, which turns off the fallback forum id, and lets the caller choose the
     * flag.
     */
    public static Observable<RedirectBean> resolveLinkWithFlag(BaseActivity context, final String url, final boolean flag) {
        return buildLinkChain(context, url, null, flag, 0);
    }

    /**
     * Observable.create is lazy, so nothing runs until someone subscribes. Each flatMap hands its
     * output to the next stage in the order written here, and an error from any stage ends the
     * chain.
     */
    private static Observable<RedirectBean> buildLinkChain(BaseActivity context, final String url, final String tag, final boolean flag, final int forceId) {
        final DeepLinkHandler handler = new DeepLinkHandler(context);
        return Observable.create(new ResolveUrlOnSubscribe(handler, url))
                .flatMap(new Func1<String, Observable<LinkTarget>>() {
                    @Override
                    public Observable<LinkTarget> call(String finalUrl) {
                        return handler.parseUrl(finalUrl);
                    }
                })
                .flatMap(new Func1<LinkTarget, Observable<RedirectBean>>() {
                    @Override
                    public Observable<RedirectBean> call(LinkTarget target) {
                        // The fallback is applied only when forceId is nonzero and both forum
                        // fields are empty. For example, forceId 42 with empty fields sets the
                        // forum id to "42". It runs before fetchForumForLink, so that stage then
                        // loads forum 42.
                        if (forceId != 0 && StringUtils.isEmpty((CharSequence) target.getForumId()) && StringUtils.isEmpty((CharSequence) target.getForumUrl())) {
                            target.setForumId(forceId + "");
                        }
                        // Set on every link, so the caller's flag replaces any value the parser
                        // put on the target.
                        target.setFlag(flag);
                        // A non-null tag becomes the user id only for type 263. Otherwise it is
                        // ignored.
                        if (target.getType() == 263 && tag != null) {
                            target.setUserId(tag);
                        }
                        return handler.fetchForumForLink(target);
                    }
                })
                .flatMap(new Func1<RedirectBean, Observable<RedirectBean>>() {
                    @Override
                    public Observable<RedirectBean> call(RedirectBean redirectBean) {
                        // classifyLink runs before prepareLink and resolveTargetType, so the
                        // back-to value and the server lookup both see the retyped link.
                        return handler.classifyLink(redirectBean);
                    }
                })
                .flatMap(new Func1<RedirectBean, Observable<RedirectBean>>() {
                    @Override
                    public Observable<RedirectBean> call(RedirectBean redirectBean) {
                        return handler.prepareLink(redirectBean);
                    }
                }).flatMap(new Func1<RedirectBean, Observable<RedirectBean>>() {
                    @Override
                    public Observable<RedirectBean> call(RedirectBean redirectBean) {
                        // Last stage: only links still typed 0 or 65536 can be retyped here into
                        // thread, post or subforum targets.
                        return handler.resolveTargetType(redirectBean);
                    }
                });
    }

    /**
     * Does nothing when the bean or its target is null, for type 5, and for any type without a
     * case. The forum-based cases call redirectBean.getForum() without a null check, so a bean of
     * those types must carry a forum.
     */
    public static void openLink(Activity activity, RedirectBean redirectBean) {
        if (redirectBean == null || redirectBean.getLinkOpenMode() == null)
            return;
        LinkTarget target = redirectBean.getLinkOpenMode();
        Intent intent;
        switch (target.getType()) {
            case 0:
                // Opens the resolved redirect URL when there is one, otherwise the link text as it
                // was first received.
                androidx.core.app.AppHelpers.openUrl(activity,
                        redirectBean.getRedirectUrl() == null ? target.getOriginalUrl() : redirectBean.getRedirectUrl());
                break;
            case 16:
                intent = new Intent(activity, PublicProfilesActivity.class);
                intent.putExtra("intent_data_targetauid", target.getTargetAuid());
                intent.putExtra("intent_from", 1);
                intent.putExtra("intent_backto", target.getBackTo());
                activity.startActivity(intent);
                break;
            // Handled exactly like type 0. classifyLink and resolveTargetType use this value for
            // links that should leave the app.
            case 65536:
                androidx.core.app.AppHelpers.openUrl(activity,
                        redirectBean.getRedirectUrl() == null ? target.getOriginalUrl() : redirectBean.getRedirectUrl());
                break;
            case 4096:
                TapatalkTracker.getInstance().trackEvent("chatroom_open_by_share");
                intent = new Intent(activity, ChatRoomChatActivity.class);
                String bid = target.getChatThreadId();
                // The chat activity receives the thread entity for the target's chat thread id as
                // an extra, not the bare id.
                BThread bThread = DaoCore.fetchOrCreateEntity(BThread.class, bid);
                intent.putExtra("bthread", bThread);
                intent.putExtra("intent_from", 1);
                intent.putExtra("intent_backto", target.getBackTo());
                activity.startActivity(intent);
                break;
            case 18:
                intent = new Intent(activity, SlidingMenuActivity.class);
                intent.putExtra("forum", redirectBean.getForum());
                // Cases 18 and 256 build the same intent, which opens the forum's main screen with
                // a config reload.
                intent.putExtra("forumId", redirectBean.getForum().getId());
                intent.putExtra("need_get_config", true);
                intent.putExtra("intent_from", 1);
                intent.putExtra("intent_backto", target.getBackTo());
                activity.startActivity(intent);
                break;
            case 256:
                intent = new Intent(activity, SlidingMenuActivity.class);
                intent.putExtra("forum", redirectBean.getForum());
                intent.putExtra("forumId", redirectBean.getForum().getId());
                intent.putExtra("need_get_config", true);
                intent.putExtra("intent_from", 1);
                intent.putExtra("intent_backto", target.getBackTo());
                activity.startActivity(intent);
                break;
            case 257:
                // Lite-mode forums open the forum's main screen like type 256. Other forums go
                // straight to the target's subforum.
                if (redirectBean.getForum().isLiteMode()) {
                    intent = new Intent(activity, SlidingMenuActivity.class);

                    intent.putExtra("forum", redirectBean.getForum());
                    intent.putExtra("forumId", redirectBean.getForum().getId());
                    intent.putExtra("need_get_config", true);
                    intent.putExtra("intent_from", 1);
                    intent.putExtra("intent_backto", target.getBackTo());
                    activity.startActivity(intent);
                } else {
                    SubForumActivity.startWithSubforumIdAndBackTo(activity, redirectBean.getForum(), redirectBean.getLinkOpenMode().getSubforumId());
                }
                break;
            case 258:
                intent = new Intent(activity, ThreadActivity.class);

                intent.putExtra("topic_id", target.getTopicId());
                intent.putExtra("forumid", target.getSubforumId());
                // Type 258 passes paging values. Type 259 instead passes a post id and getPost so
                // the thread opens at that post.
                intent.putExtra("page", target.getPage());
                intent.putExtra("perpage", target.getPerPage());
                intent.putExtra("tapatalkforum", redirectBean.getForum());
                intent.putExtra("need_get_config", true);
                intent.putExtra("tapatalk_forum_id", redirectBean.getForum().getId());
                intent.putExtra("intent_from", 1);
                intent.putExtra("intent_backto", target.getBackTo());
                intent.putExtra("origin", StringUtils.getOrigin(true, "link"));
                // openMode is added only when isOpenMode is true. Both branches then start the
                // same activity.
                if (target.isOpenMode()) {
                    intent.putExtra("openMode", "1");
                    activity.startActivity(intent);
                } else {
                    activity.startActivity(intent);
                }

                break;
            case 259:
                intent = new Intent(activity, ThreadActivity.class);

                intent.putExtra("topic_id", target.getTopicId());
                intent.putExtra("forumid", target.getSubforumId());
                intent.putExtra("tapatalk_forum_id", redirectBean.getForum().getId());
                intent.putExtra("need_get_config", true);
                intent.putExtra("post_id", target.getPostId());
                intent.putExtra("getPost", true);
                intent.putExtra("tapatalkforum", redirectBean.getForum());
                intent.putExtra("intent_from", 1);
                intent.putExtra("intent_backto", target.getBackTo());
                intent.putExtra("origin", StringUtils.getOrigin(true, "link"));
                activity.startActivity(intent);
                break;
            case 260:
                intent = new Intent(activity, PMContentActivity.class);
                // The message sent to the screen holds only the message id and the inbox flag.
                PrivateMessage privateMessage = new PrivateMessage();
                privateMessage.setMsgid(target.getMsgId());
                privateMessage.setInbox(true);
                intent.putExtra("PrivateMessage", privateMessage);
                intent.putExtra("need_get_config", true);
                intent.putExtra("tapatalk_forum_id", redirectBean.getForum().getId());
                intent.putExtra("tapatalkforum", redirectBean.getForum());
                intent.putExtra("intent_from", 1);
                intent.putExtra("intent_backto", target.getBackTo());
                activity.startActivity(intent);
                break;
            case 261:
                intent = new Intent(activity, TkConversationActivity.class);
                intent.putExtra("conv_id", target.getConversationId());
                intent.putExtra("tapatalk_forum_id", redirectBean.getForum().getId());
                intent.putExtra("need_get_config", true);
                intent.putExtra("tapatalkforum", redirectBean.getForum());
                intent.putExtra("intent_from", 1);
                intent.putExtra("intent_backto", target.getBackTo());
                activity.startActivity(intent);
                break;
            case 262:
                intent = new Intent(activity, BlogActivity.class);
                intent.putExtra("need_get_config", true);
                intent.putExtra("origin", StringUtils.getOrigin(true, "link"));
                intent.putExtra("blogId", target.getBlogId());
                intent.putExtra("tapatalkforum", redirectBean.getForum());
                intent.putExtra("fid", redirectBean.getForum().getId());
                intent.putExtra("intent_from", 1);
                intent.putExtra("intent_backto", target.getBackTo());
                activity.startActivity(intent);
                break;
            case 263: {
                // Opens a forum user profile through the builder, with the header hidden and the
                // forum attached.
                OpenForumProfileBuilder builder = new OpenForumProfileBuilder(activity, redirectBean.getForum().getId());
                builder.setUserId(String.valueOf(target.getUserId()));
                builder.setUserName(target.getUserName());
                builder.setShowHeader(false);
                builder.setForum(redirectBean.getForum());
                builder.setIntentFrom(1);
                builder.setBackTo(target.getBackTo());
                builder.launch();
            }
            break;
            case 17:
                // Same as type 258 but without page and perpage extras.
                intent = new Intent(activity, ThreadActivity.class);

                intent.putExtra("topic_id", target.getTopicId());
                intent.putExtra("forumid", target.getSubforumId());
                intent.putExtra("tapatalkforum", redirectBean.getForum());
                intent.putExtra("need_get_config", true);
                intent.putExtra("tapatalk_forum_id", redirectBean.getForum().getId());
                intent.putExtra("intent_from", 1);
                intent.putExtra("intent_backto", target.getBackTo());
                intent.putExtra("origin", StringUtils.getOrigin(true, "link"));
                if (target.isOpenMode()) {
                    intent.putExtra("openMode", "1");
                    activity.startActivity(intent);
                } else {
                    activity.startActivity(intent);
                }

                break;
            case 19:
                // Same as type 262.
                intent = new Intent(activity, BlogActivity.class);
                intent.putExtra("need_get_config", true);
                intent.putExtra("origin", StringUtils.getOrigin(true, "link"));
                intent.putExtra("blogId", target.getBlogId());
                intent.putExtra("tapatalkforum", redirectBean.getForum());
                intent.putExtra("fid", redirectBean.getForum().getId());
                intent.putExtra("intent_from", 1);
                intent.putExtra("intent_backto", target.getBackTo());
                activity.startActivity(intent);
                break;
            case 7:
                intent = new Intent(activity, AccountEntryActivity.class);
                intent.putExtra("location_tag", "home");
                PreferenceUtil.setLastTab(activity, "tab_home");
                // NEW_TASK with CLEAR_TASK replaces the whole back stack with the entry activity.
                // location_tag and the saved last tab choose which tab shows. Cases 7, 6, 1 and 2
                // differ only in these two values.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                break;
            case 6:
                intent = new Intent(activity, AccountEntryActivity.class);
                intent.putExtra("location_tag", "me");
                PreferenceUtil.setLastTab(activity, "tab_me");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                break;
            case 1:
                intent = new Intent(activity, AccountEntryActivity.class);
                intent.putExtra("location_tag", "feed");
                PreferenceUtil.setLastTab(activity, "tab_feed");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                break;
            case 2:
                intent = new Intent(activity, AccountEntryActivity.class);
                intent.putExtra("location_tag", "inbox");
                PreferenceUtil.setLastTab(activity, "tab_inbox");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                break;
            case 3: {
                // Cases 3 and 4 differ only in notification_lastvisit (1 versus 0). apply() writes
                // the preferences in the background before the activity starts.
                SharedPreferences.Editor editor = PreferenceUtil.getPrefs(activity).edit();
                editor.putInt("lastvisittag", 3);
                editor.putInt("notification_lastvisit", 1);
                editor.apply();
                intent = new Intent(activity, AccountEntryActivity.class);
                intent.putExtra("location_tag", "notification");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PreferenceUtil.setLastTab(activity, "tab_notification");
                activity.startActivity(intent);
            }
            break;
            case 4: {
                SharedPreferences.Editor editor = PreferenceUtil.getPrefs(activity).edit();
                editor.putInt("lastvisittag", 3);
                editor.putInt("notification_lastvisit", 0);
                editor.apply();
                intent = new Intent(activity, AccountEntryActivity.class);
                intent.putExtra("location_tag", "notification");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PreferenceUtil.setLastTab(activity, "tab_notification");
                activity.startActivity(intent);
            }
            break;
            case 5:
                break;
        }
    }


    /**
     * Never returns null; a null input yields "". Only the first matching custom scheme is
     * rewritten to http:, and "&amp;" becomes "&", so "a?x=1&amp;y=2" ends as "a?x=1&y=2".
     */
    String normalizeUrl(String string) {
        if (string == null) return "";

        // The checks are exclusive and run in order, so at most one scheme rule changes a given
        // string.
        if (string.contains("tapa:")) {
            string = string.replace("tapa:", "http:");
        } else if (string.contains("tapatalk:")) {
            // Removes a trailing activity-name fragment before the scheme is handled.
            String stripped = string.replace(" com.syledor.tapatalkpro.activity", "");
            if (string.contains("http")) {
                string = stripped.replace("tapatalk://", "");
            } else {
                string = stripped.replace("tapatalk:", "http:");
            }
        } else if (string.contains("tapatalk-byo:")) {
            string = string.replace("tapatalk-byo:", "http:");
        } else if (string.contains("ttbyo-")) {
            string = string.replaceAll("ttbyo-\\d*:", "http:");
        }

        string = string.trim().replaceAll("&amp;", "&");

        return string.trim();
    }

    /**
     * Sets back-to 0 for targets where isTapatalkLink is true and 16 for all others. It passes the
     * bean on even when it has no target.
     */
    private Observable<RedirectBean> prepareLink(final RedirectBean bean) {
        return Observable.create(new Observable.OnSubscribe<RedirectBean>() {
            @Override
            public void call(Subscriber<? super RedirectBean> subscriber) {
                LinkTarget target = bean.getLinkOpenMode();
                if (target != null) {
                    if (target.isTapatalkLink()) {
                        target.setBackTo(0);
                    } else if (StringUtils.isEmpty((CharSequence) target.getForumId())) {
                        target.setBackTo(16);
                        if (target.getType() == 4096 || target.getType() == 260 || target.getType() == 261) {
                            target.setBackTo(16);
                        }
                    } else {
                        target.setBackTo(16);
                    }
                    // Runs after the branch, so logged-out users always get back-to 6, whatever
                    // the branch chose.
                    if (!UserSession.getInstance().isLoggedIn()) {
                        bean.getLinkOpenMode().setBackTo(6);
                    }
                }
                subscriber.onNext(bean);
                subscriber.onCompleted();
            }
        });

    }

    private Observable<RedirectBean> resolveTargetType(final RedirectBean bean) {
        // Returns early unless the type is 0 or 65536 (64L * 1024) and a forum with a nonzero id
        // is attached. Only generic links inside a known forum reach the server lookup.
        if (bean.getLinkOpenMode().getType() != 0
                && bean.getLinkOpenMode().getType() != 64L * 1024
                || bean.getForum() == null
                || bean.getForum().getId() == 0) {
            return Observable.just(bean);
        }
        return Observable.just(bean.getForum())
                .flatMap(new Func1<TapatalkForum, Observable<ForumStatus>>() {
                    @Override
                    public Observable<ForumStatus> call(TapatalkForum tapatalkForum) {
                        // Loads the forum's status with the handler's context. The status decides
                        // whether lookup by URL is available.
                        return ForumStatusManager.getInstance().loadForumStatus(context, tapatalkForum);
                    }
                })
                .flatMap(new Func1<ForumStatus, Observable<TopicIdFetcher.TopicIdResult>>() {
                    @Override
                    public Observable<TopicIdFetcher.TopicIdResult> call(ForumStatus forumStatus) {
                        if (forumStatus.isGetIdByUrl()) {
                            return new TopicIdFetcher(context, forumStatus).getIdByUrl(bean.getRedirectUrl());
                        } else {
                            // The forum does not support lookup by URL, so an empty result is
                            // emitted and the map below changes the type only if that result's
                            // index is 0, 1 or 2.
                            return Observable.just(new TopicIdFetcher.TopicIdResult());
                        }
                    }
                })
                .map(new Func1<TopicIdFetcher.TopicIdResult, RedirectBean>() {
                    @Override
                    public RedirectBean call(TopicIdFetcher.TopicIdResult topicIdResult) {
                        // Index 2 gives a post (259) with topic and post ids. Index 1 gives a
                        // topic (258) and index 0 gives a subforum (257). Any other index leaves
                        // the type alone, so the link still opens outside the app.
                        if (topicIdResult.getIndex() == 2) {
                            bean.getLinkOpenMode().setType(259);
                            bean.getLinkOpenMode().setTopicId(topicIdResult.getTopic().getId());
                            bean.getLinkOpenMode().setPostId(topicIdResult.getTopic().getPostId());
                        } else if (topicIdResult.getIndex() == 1) {
                            bean.getLinkOpenMode().setType(258);
                            bean.getLinkOpenMode().setTopicId(topicIdResult.getTopic().getId());
                        } else if (topicIdResult.getIndex() == 0) {
                            bean.getLinkOpenMode().setType(257);
                            bean.getLinkOpenMode().setSubforumId(topicIdResult.getSubforum().getSubforumId());
                        }
                        return bean;
                    }
                });
    }

    private boolean isIgnoredLink(RedirectBean bean) {
        if (bean.getForum() == null) {
            return false;
        } else if (bean.getForum() != null && StringUtils.isEmpty((CharSequence) bean.getForum().getIgnoreStr())) {
            return false;
        }

        String str = bean.getForum().getIgnoreStr();
        if (!StringUtils.isEmpty((CharSequence) str)) {
            String[] array = str.split(",");
            for (String s : array) {
                if (!s.startsWith("/")) {
                    s = StringHelper.concat("/", s);
                }
                if (!s.endsWith("/")) {
                    s = StringHelper.concat(s, "/");
                }

                if (bean.getLinkOpenMode() != null && bean.getLinkOpenMode().getUrl() != null && bean.getLinkOpenMode().getUrl().contains(s)) {
                    return true;
                }
            }

        }

        return false;
    }

    private boolean isIndexPage(RedirectBean bean) {
        String url = bean.getRedirectUrl();

        // A link with no redirect URL or no real forum is never treated as an index page.
        if (url == null || bean.getForum() == null || bean.getForum().getId() == 0) {
            return false;
        }

        // Already-specific forum targets (257 to 263) are never downgraded to an index page. Type
        // 256 still goes through the checks below.
        if (bean.getLinkOpenMode().getType() >= 257 && bean.getLinkOpenMode().getType() <= 263) {
            return false;
        }

        // Known index-page endings, or any still-untyped link within a forum, count as the forum
        // home.
        if (url.endsWith("location=index") || url.endsWith("index.php") || url.endsWith("index.php/forum/index")
                || url.endsWith("activity.php") || url.endsWith("forums.php")) {
            return true;
        } else if (bean.getLinkOpenMode().getType() == 0) {
            return true;
        }

        try {
            // URI.create throws on malformed input, which the catch turns into false.
            URI u = URI.create(url);
            String path = u.getPath();
            // The path is compared only when it is neither "/" nor empty. A root path falls
            // through and returns true.
            if (!"/".equals(path) && !"".endsWith(path)) {
                if (bean.getForum() == null) {
                    return false;
                }

                String forumUrl = bean.getForum().getUrl();
                String pageUrl = !url.endsWith("/") ? (url + "/") : url;
                String forum = !StringUtils.isEmpty((CharSequence) forumUrl) && !forumUrl.endsWith("/") ? forumUrl + "/" : forumUrl;
                if (!pageUrl.equalsIgnoreCase(forum)) {
                    return false;
                }
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * Index pages become type 256. Other forum types from 256 to 263 are checked against the
     * forum's address and become 65536 when the redirect URL lies outside it.
     */
    public Observable<RedirectBean> classifyLink(final RedirectBean bean) {
        return Observable.create(new Observable.OnSubscribe<RedirectBean>() {
            @Override
            public void call(Subscriber<? super RedirectBean> subscriber) {
                if (isIndexPage(bean)) {
                    bean.getLinkOpenMode().setType(256);
                } else if (bean.getLinkOpenMode().getType() >= 256
                        && bean.getLinkOpenMode().getType() <= 263) {
                    if (bean.getForum() != null) {
                        String currentUrl = bean.getForum().getUrl();
                        String searchUrl = "";
                        if (currentUrl.startsWith("https://")) {
                            //https
                            searchUrl = "https://";
                            currentUrl = currentUrl.replace(searchUrl, "");
                        } else if (currentUrl.startsWith("http://")) {
                            //http
                            searchUrl = "http://";
                            currentUrl = currentUrl.replace(searchUrl, "");
                        }
                        if (currentUrl.contains("www."))
                            currentUrl = currentUrl.replace("www.", "");
                        if (currentUrl.contains("/forums")) {
                            currentUrl = currentUrl.replace("/forums", "");
                        }
                        if (bean.getRedirectUrl() != null && !bean.getRedirectUrl().contains(currentUrl)) {
                            // Target URL is not under this forum's address
                            bean.getLinkOpenMode().setType(65536);
                        }
                    }
                }

                // Runs last, so an ignored path overrides every earlier choice, including 256.
                if (isIgnoredLink(bean)) {
                    bean.getLinkOpenMode().setType(65536);
                }
                subscriber.onNext(bean);
                subscriber.onCompleted();
            }
        });

    }

    public Observable<RedirectBean> fetchForumForLink(final LinkTarget target) {
        return Observable.create(new FetchForumOnSubscribe(this, target));
    }

    /**
     * Picks one of four sources in order: the redirect resolver, a forum id, a forum URL, or no
     * forum at all. Every branch delivers its result to the same subscriber.
     */
    static class FetchForumOnSubscribe implements Observable.OnSubscribe<RedirectBean> {
        final DeepLinkHandler outer;
        final LinkTarget target;

        FetchForumOnSubscribe(DeepLinkHandler outer, LinkTarget target) {
            this.outer = outer;
            this.target = target;
        }

        @Override
        public void call(Subscriber<? super RedirectBean> subscriber) {
            ForumRedirectResolver resolver = new ForumRedirectResolver(outer.context);
            final ForumManager holder = new ForumManager();
            if (target.isRedirect()) {
                // Redirect targets go to the resolver with the numeric forum id, or 0 when none is
                // set. ForumLoadCallback then fills the target and completes the subscriber.
                resolver.resolveRedirect(target.getUrl(), target.getForumId() != null ? StringUtils.toInt(target.getForumId()) : 0, new ForumLoadCallback(this, holder, subscriber));
            } else if (!StringUtils.isEmpty((CharSequence) target.getForumId())) {
                final RedirectBean bean = new RedirectBean();

                Context context = outer.context;
                String forumId = target.getForumId();
                ForumResultListener listener = new ForumResultListener(this, bean, holder, subscriber);
                ArrayList list = StringHelper.singletonList(forumId);
                TapatalkForum forum = null;
                Integer id = null;
                // Only a numeric id is looked up in the local repository. A non-numeric id such as
                // "abc", or one not found locally, falls back to a remote fetch that uses the id
                // string.
                try {
                    id = Integer.valueOf(forumId);
                } catch (NumberFormatException e) {
                    // not a numeric id: fetch the forum list instead
                }
                if (id != null) {
                    forum = ForumRepository.loadForum(id);
                }
                if (forum != null) {
                    listener.onForumLoaded(forum);
                } else {
                    new ForumListFetcher(context).fetchForums(list, null, new ForumListCallback(listener));
                }
            } else if (!StringUtils.isEmpty((CharSequence) target.getForumUrl())) {
                final RedirectBean bean = new RedirectBean();

                // The forum URL is fetched as a one-element URL list with no id list. This path
                // uses a listener that gets no ForumManager.
                new ForumListFetcher(outer.context).fetchForums(null, (ArrayList) StringHelper.singletonList(target.getForumUrl()),
                        new ForumListCallback(new ForumOnlyResultListener(this, bean, subscriber)));
            } else {
                // With no forum data the bean carries only the target. getForum() stays null, so
                // isIndexPage and resolveTargetType both return early.
                final RedirectBean bean = new RedirectBean();
                bean.setLinkOpenMode(target);
                subscriber.onNext(bean);
                subscriber.onCompleted();
            }
        }
    }

    public Observable<LinkTarget> parseUrl(final String url) {
        return Observable.create(new Observable.OnSubscribe<LinkTarget>() {
            @Override
            public void call(Subscriber<? super LinkTarget> subscriber) {
                UrlParser parser;
                // The target is built from the normalized URL before decoding, so that is the
                // string it keeps.
                LinkTarget target = new LinkTarget(url);
                // empty or only a bare scheme
                if (StringUtils.isEmpty((CharSequence) url)
                        || "tapatalk://".equalsIgnoreCase(url)
                        || "tapa://".equalsIgnoreCase(url)
                        || "http://".equals(url)) {
                    target.setType(7);
                } else {
                    String originalUrl = url;
                    if (originalUrl == null) {
                        parser = new ForumFieldSetter("https://www.tapatalk.com");
                        parser.parse(target);
                        subscriber.onNext(target);
                        subscriber.onCompleted();
                        return;
                    }

                    // Malformed percent escapes make decoding throw. The link then falls back to
                    // ForumFieldSetter with the fixed site address.
                    try {
                        originalUrl = URLDecoder.decode(originalUrl, "utf-8").trim();
                    } catch (Exception e) {
                        parser = new ForumFieldSetter("https://www.tapatalk.com");
                        parser.parse(target);
                        subscriber.onNext(target);
                        subscriber.onCompleted();
                        return;
                    }

                    // The check is on the raw lowercased URL, but the removal is case-sensitive
                    // and acts on the decoded copy. For example, x.com/t?channel=abc becomes
                    // x.com/t? and then x.com/t. Every "?" is removed, but only when the result
                    // ends with "?".
                    if (url.toLowerCase(Locale.US).contains("channel")) {
                        originalUrl = originalUrl.replaceAll("channel=(\\w+)", "");
                        if (originalUrl.endsWith("?")) {
                            originalUrl = originalUrl.replaceAll("\\?", "");
                        }
                    }
                    // The parser is chosen by prefix tests on the raw URL, and each test is
                    // case-sensitive except the short-link host check. The chosen parser is given
                    // the decoded URL.
                    if (url.toLowerCase().contains("r.tapatalk.com")) {
                        // r.tapatalk.com Url
                        parser = new ShortLinkUrlParser(originalUrl);
                    } else if (url.startsWith("http://tapatalk.com/topic")
                            || url.startsWith("https://tapatalk.com/topic")
                            || url.startsWith("http://www.tapatalk.com/topic")
                            || url.startsWith("https://www.tapatalk.com/topic")
                            || url.startsWith("http://tapatalk.com/forum")
                            || url.startsWith("https://tapatalk.com/forum")
                            || url.startsWith("http://www.tapatalk.com/forum")
                            || url.startsWith("https://www.tapatalk.com/forum")
                            || url.startsWith("http://tapatalk.com/user")
                            || url.startsWith("https://tapatalk.com/user")
                            || url.startsWith("http://www.tapatalk.com/user")
                            || url.startsWith("https://www.tapatalk.com/user")
                            ) {
                        parser = new TapatalkUrlRegular(originalUrl);
                    } else if ("https://www.tapatalk.com".equals(url)
                            || "http://www.tapatalk.com".equals(url)) {
                        parser = new TapatalkUrlRegular(originalUrl);
                    } else {
                        // Any URL not matched above is parsed as a link to an ordinary forum.
                        parser = new ForumUrlRegular(originalUrl);
                    }
                    parser.parse(target);

                }
                subscriber.onNext(target);
                subscriber.onCompleted();
            }
        });
    }

}
