/*
 * Handles what happens when the user acts on a notification card, working against one activity and
 * an optional list adapter. A tap (onItemClick) clears the card's unread state and badge, then
 * opens the screen that matches the notification type. The action dialog (createActionDialog)
 * leads to unsubscribing (processNotification), muting, unmuting or hiding. Unsubscribing drops
 * the card, deletes it on the server and then loads the forum status off the main thread before
 * running the type-specific step. The badge count and tab refresh flags live in shared preferences
 * under "notification_badgenumber" and the "notificationtab_*_needrefresh" keys. Until setAdapter
 * is called, every step that edits or redraws the card list is skipped.
 */
package com.syledor.tapatalkpro.notification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.AppHelpers;

import app.base.BaseActivity;
import app.dialog.ActionMenuAdapter;
import app.dialog.EmailDialogs;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.action.forumpm.ForumConversationAction;
import com.syledor.tapatalkpro.action.forumpm.ForumPmAction;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubForumActivity;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.TopicModerationHelper;
import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.api.NotificationActions;
import com.syledor.tapatalkpro.api.PushSettingsManager;
import com.syledor.tapatalkpro.follow.FollowRequester;
import com.syledor.tapatalkpro.callback.MuteManager;
import com.syledor.tapatalkpro.callback.SubforumSubscriptionManager;
import com.syledor.tapatalkpro.callback.SubscribeSyncApi;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.Conversation;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.NotificationData;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.SubforumDisplayItemBean;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.UserInfo;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.chat.ChatRoomChatActivity;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.forum.conversation.TkConversationActivity;
import com.syledor.tapatalkpro.forum.pm.PMContentActivity;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.settings.FeedSettingsHelper;
import com.syledor.tapatalkpro.settings.ForumAccountHelper;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.ServiceUrls;
import com.syledor.tools.request.BaseUrls;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Each instance serves one activity. That activity is the context for every dialog, toast,
 * preference read and screen opened, and for binding the forum status load to the activity's
 * lifecycle.
 */
public class NotificationHandler {

    private BaseActivity activity;
    /**
     * Null until setAdapter is called. Every use checks for null, so the handler also works with
     * no card list attached.
     */
    private NotificationAdapter adapter;
    /**
     * Looks up locally stored forums when opening a private message and when muting or unmuting.
     */
    private ForumManager forumManager = new ForumManager();

    public NotificationHandler(BaseActivity activity) {
        this.activity = activity;
    }

    // returns null when the forum id is not a number
    private static TapatalkForum loadForumById(String forumId) {
        int id;
        // Integer.valueOf also throws NumberFormatException for a null id, so a missing forum id
        // returns null here too instead of throwing.
        try {
            id = Integer.valueOf(forumId);
        } catch (NumberFormatException e) {
            return null;
        }
        return ForumRepository.loadForum(id);
    }

    /**
     * Runs the "unsubscribe" action, either from the confirmation dialog or from the action menu.
     * Steps that change the card run at once on the calling thread. The type-specific unsubscribe
     * runs later, on the main thread, once the forum status has loaded.
     */
    public void processNotification(final NotificationData data) {

        // The card leaves the list before any network work, so it disappears even if the later
        // steps fail.
        if (adapter != null) {
            adapter.getItems().remove(data);
            adapter.notifyDataSetChanged();
        }

        // The first lookup attaches a saved forum only when it is a favorite. The second lookup,
        // further down, attaches any saved forum, favorite or not. For example, id "12" for a
        // saved forum that is not a favorite is skipped here and attached there.
        if (data.getTapatalkForum() == null) {
            if (!StringUtils.isEmpty((CharSequence) data.getForumId())) {
                TapatalkForum savedForum = loadForumById(data.getForumId());
                if (savedForum != null && savedForum.isFavorite()) {
                    data.setTapatalkForum(savedForum);
                }
            }
        }
        // Changes the badge only for an unread card and only while the stored count is above zero.
        decrementBadgeNumber(data);
        // The card was already removed above, so the contains check inside deleteNotification
        // fails when an adapter is set. In that case this call mainly sends the remote delete, and
        // refreshContent is not called even if the list is now empty.
        deleteNotification(data);

        // When the id does not parse or no saved forum exists, the forum stays null and the method
        // ends without loading a status or unsubscribing anything.
        if (data.getTapatalkForum() == null) data.setTapatalkForum(loadForumById(data.getForumId()));
        if (data.getTapatalkForum() != null) {
            // bindToLifecycle drops the result once the activity ends. On a failed status load the
            // chosen action does not happen, and onError shows the load's error message in a toast.
            ForumStatusManager.getInstance().loadForumStatus(activity, data.getTapatalkForum())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(new Subscriber<ForumStatus>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    String message = e.getMessage();
                    Toast.makeText(activity, StringUtils.isEmpty((CharSequence) message) ? activity.getString(R.string.network_error) : message, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onNext(ForumStatus forumStatus) {
                    // A null status skips every type-specific action without any message to the
                    // user.
                    if (forumStatus != null) {
                        if ("newtopic".equals(data.getNotificationType())) {
                            // showSubforumDialog shows no dialog; it unsubscribes the subforum and
                            // drops it from the local subscription list.
                            showSubforumDialog(forumStatus, data);
                        } else if ("sub".equals(data.getNotificationType())) {
                            // The topic is unsubscribed through the forum's own moderation helper.
                            // The same topic id is then sent to the sync API together with the
                            // forum id as a string.
                            TopicModerationHelper topicHelper = new TopicModerationHelper(forumStatus, activity);
                            Topic topicItem = new Topic();
                            topicItem.setId(data.getId());
                            topicHelper.unsubscribeTopic(topicItem);
                            UserSession account = UserSession.getInstance();
                            SubscribeSyncApi subscribeSyncApi = new SubscribeSyncApi(activity, forumStatus);
                            String forumId = forumStatus.tapatalkForum.getId() + "";
                            String auid = account.getAuid() + "";
                            subscribeSyncApi.unsubscribe(forumId, topicItem.getId());
                        } else if ("blog".equals(data.getNotificationType())) {
                            // Hides the forum in feed settings and sends the account switches
                            // request. The null callback means the response is not handled here.
                            FeedSettingsHelper.hideForum(activity, data.getForumId(), false);
                            String url = ServiceUrls.accountSwitchesUrl(activity, data.getForumId(), 0, -1, -1, -1);
                            ForumOpener.fetchRemote((Context) activity, url, (ForumOpener.ForumCallback) null);
                        } else if ("follows_tt_topic".equals(data.getNotificationType())
                            || "follows_topic".equals(data.getNotificationType())){
                            // Unfollows only the first user in the list, by that user's auid. A
                            // null or empty list does nothing.
                            if (data.getUserList() != null && data.getUserList().size() > 0) {
                                FollowRequester followRequester = new FollowRequester(activity);
                                followRequester.unfollowUser(null, null,""+ data.getUserList().get(0).getUserAuid(), new NoopCallback(NotificationHandler.this) );
                            }
                        }else {
                            // Any other type goes to openPmOrConversation, which acts only for
                            // "pm" and "conv".
                            openPmOrConversation(forumStatus, data);
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the message or conversation through its action class, using the already loaded forum
     * status. Types other than "pm" and "conv" fall through with no effect.
     */
    private void openPmOrConversation(ForumStatus forumStatus, NotificationData data) {
        if ("pm".equals(data.getNotificationType())) {
            ForumPmAction processHandle = new ForumPmAction(activity, forumStatus);
            processHandle.handle(data.getId(), "", null);
        } else if ("conv".equals(data.getNotificationType())) {
            ForumConversationAction handler = new ForumConversationAction( forumStatus, activity);
            handler.handle(data.getId(), false, null);
        }
    }

    /**
     * Routes a tap on a card by notification type. Chat ("ttchat") and "activation" cards return
     * before the read and badge handling, so their unread state and the badge count do not change
     * on tap.
     */
    public void onItemClick(NotificationData data) {

        if ("ttchat".equals(data.getNotificationType())) {
            TapatalkTracker.getInstance().sendKeyValue("Notifications_Notifications: Card", "CardType","Chat");
            openChatRoom(data);
            return;
        }

        if ("activation".equals(data.getNotificationType())) {
            // A user who is not logged in is asked to confirm the email; a logged-in user gets the
            // dialog for an activated email.
            if (!UserSession.getInstance().isLoggedIn()) {
                EmailDialogs.showConfirmEmailDialog(activity,null);
            } else {
                EmailDialogs.createActivatedEmailDialog(activity).show();
            }
            return;
        }

        // The unread state is saved before the flags below clear it, so openTopic can still open
        // an unread item at its reply post.
        final boolean wasUnread = data.isUnread();
        // Must run before setUnread(false), because decrementBadgeNumber only decrements while the
        // item still reads as unread.
        decrementBadgeNumber(data);
        if (data.isUnread()) {
            data.setShowBadgeNumber(false);
            data.setUnread(false);
            data.setIsNewItem(false);
            if (adapter != null) adapter.notifyDataSetChanged();
            // The card is marked read locally and redrawn first; the server is told afterwards.
            new NotificationActions(activity).markNotificationRead(data);
        }

        // An item that was already read can still carry the new flag, so it is cleared and redrawn
        // separately.
        if (data.isNewItem()) {
            data.setIsNewItem(false);
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        // followed-topic notifications open the topic directly
        if ("follows_topic".equals(data.getNotificationType())) {
            // Needs only the forum id, so this type opens even when no forum object is attached;
            // it always opens at position 1.
            Topic topic = new Topic();
            topic.setTapatalkForumId(data.getForumId());
            topic.setId(data.getId());
            ForumOpener.openTopicForum(activity, topic, "notification_tab", "feed",1);
            return;
        }

        // Without an attached forum only follow and chat types can go on. Every other type,
        // including "new_user", "pending_user" and "blog", gets the info dialog instead.
        if (data.getTapatalkForum() == null
                && !"follow".equals(data.getNotificationType())
                && !"chat_invite".equals(data.getNotificationType())
                && !"chat_promote".equals(data.getNotificationType())
                && !"chat_mention".equals(data.getNotificationType())
                && !"chat_like".equals(data.getNotificationType())
                && !"chat_summary".equals(data.getNotificationType())
        ) {
            showInfoDialog(data);
            return;
        }

        // The type must be non-null here, because a switch on a null String throws
        // NullPointerException. The equals checks above are null-safe.
        switch (data.getNotificationType()) {
            case "newtopic":
                // A group larger than 1 stands for several grouped items. It opens the subforum
                // list only when that subforum is cached locally; otherwise the tap opens nothing.
                // For example, group 3 with an uncached subforum only marks the card read.
                if (data.getGroup() > 1) {
                    Subforum subforum = DaoManager.getInstance().findSubforum(data.getTapatalkForum().getId(), data.getSubForumId());
                    if (subforum != null) {
                        SubForumActivity.startWithSubforumId(activity, data.getTapatalkForum(), data.getSubForumId());
                    }
                } else {
                    // open topic detail
                    openTopic(data, wasUnread);
                }
                break;
            case "conv_invite":
            case "conv":
                // The conversation screen receives a minimal Conversation and its parameters
                // inside one serializable HashMap extra. "need_get_config" asks that screen to
                // load the forum configuration itself.
                Conversation conversation = new Conversation();
                conversation.setConv_id(data.getId() + "");
                conversation.setNew_post(false);
                conversation.setConv_subject(data.getTitle());
                Intent intent = new Intent();
                HashMap<String, Object> params = new HashMap<>();
                params.put("tapatalkforum", data.getTapatalkForum());
                params.put("conversation", conversation);
                params.put("conv_id", conversation.getConv_id());
                params.put("conv_title", data.getTitle());
                params.put("fid", data.getForumId() + "");
                params.put("need_get_config",true);
                intent.putExtra("hashmap",params);
                intent.putExtra("viewConvos", true);
                intent.putExtra("tapatalk_forum_id", data.getTapatalkForum().getId());
                intent.setClass(activity, TkConversationActivity.class);
                activity.startActivity(intent);
                break;
            case "pm":
            case "mypm":
                if (data.getGroup() > 1) {
                    // A grouped private message opens the sliding menu screen with flags that
                    // point it at that forum's message list, instead of at one message.
                    Intent pmListIntent = new Intent();
                    pmListIntent.putExtra("fromNotificationMsg", true);
                    pmListIntent.putExtra("forumId", data.getForumId() + "");
                    pmListIntent.putExtra("fromNotificationGroup", true);
                    pmListIntent.setClass(activity, SlidingMenuActivity.class);
                    activity.startActivity(pmListIntent);
                } else {
                    // open pm detail activity
                    PrivateMessage pm = new PrivateMessage();
                    // Builds a minimal inbox message from the notification's id and title, so the
                    // detail screen can load the rest.
                    pm.setMsgid(data.getId() + "");
                    pm.setMsgState(0);
                    pm.setInbox(true);
                    pm.setMsgSubject(data.getTitle());
                    Intent pmIntent = new Intent();
                    pmIntent.setClass(activity, PMContentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("pm", pm);
                    // Prefers the forum record held by ForumManager. When getForum returns null,
                    // the forum attached to the notification is used instead.
                    TapatalkForum forum = forumManager.getForum(data.getTapatalkForum().getId());
                    bundle.putSerializable("tapatalkforum", forum == null ?data.getTapatalkForum() : forum);
                    pmIntent.putExtra("need_get_config",true);
                    pmIntent.putExtra("PrivateMessage", pm);
                    pmIntent.putExtras(bundle);
                    pmIntent.putExtra("notificationType", data.getNotificationType());
                    activity.startActivity(pmIntent);
                }
                break;
            case "blog":
                if (data.getTapatalkForum() == null) {
                    showInfoDialog(data);
                } else {
                    // The display item list must be non-null. Exactly one item opens that blog
                    // post directly; any other count opens the forum home. For example, two items
                    // open the forum home.
                    if (data.getDisplayItemList().size() ==1) {
                        SubforumDisplayItemBean blogListItem = data.getDisplayItemList().get(0);
                        BlogListItem tmpBlogListItem = new BlogListItem();
                        tmpBlogListItem.setTapatalkForumId(data.getForumId());
                        tmpBlogListItem.setBlogId(blogListItem.getTopicId());
                        tmpBlogListItem.setBlogTitle(blogListItem.getTopicTitle());
                        // The avatar comes from the first user and is set only when the user list
                        // has one.
                        if (data.getUserList() != null && data.getUserList().size() > 0)
                            tmpBlogListItem.setAvatar(data.getUserList().get(0).getUserAvatarUrl());
                        tmpBlogListItem.openBlog(activity, true);
                    } else {
                        data.getTapatalkForum().openTapatalkForum(activity);
                    }
                }
                break;
            case "follow":
            case "new_user":
            case "pending_user":
                openUserProfile(data);
                break;
            case "chat_invite":
            case "chat_promote":
            case "chat_mention":
                openChatRoom(data);
                break;
            case "chat_like":
                TapatalkTracker.getInstance().sendKeyValue("chat_click_gallery_item","channel","You");
                // Opens the chat thread at the liked message, adding its time. Unlike
                // openChatRoom, it passes the notification's thread as is, with no null check and
                // no group reset.
                Intent i = new Intent(activity, ChatRoomChatActivity.class);
                i.putExtra("bthread", data.getbThread());
                i.putExtra("chatMsgId", data.getChatMsgId());
                i.putExtra("chatMsgTime", data.getChatMsgTime());
                activity.startActivity(i);
                break;
            case "chat_summary":
                TapatalkTracker.getInstance().sendEvent("chat_summary_clicked");
                // Opens the thread with no message id, so no position in the chat is requested.
                Intent popularIntent = new Intent(activity, ChatRoomChatActivity.class);
                popularIntent.putExtra("bthread", data.getbThread());
                activity.startActivity(popularIntent);
                break;
            default:
                // Any type not listed above, for example "sub", opens the topic.
                openTopic(data, wasUnread);
                break;
        }
    }



    /**
     * Always sends the server delete. The card is removed locally only if the list still holds it.
     * When that removal empties the list, refreshContent runs before the redraw.
     */
    public void deleteNotification(NotificationData data) {
        deleteRemoteData(data);
        if (adapter != null && adapter.getItems().contains(data)) {
            adapter.getItems().remove(data);
            if (adapter.getItems().size() == 0) adapter.refreshContent();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes one card on the server by feed id. Only the success callback is handled here. It
     * posts an event carrying the same NotificationData object, so listeners can drop it from
     * their own lists.
     */
    private void deleteRemoteData(final NotificationData data) {
        String id = data.getFeedId();
        String url = BaseUrls.buildUrlWithDefaults(activity, "http://api.example/api/notification/tabs/delete");
        // The feed id is appended only when it is non-empty; for example, id "abc" adds
        // "&feed_id=abc". With no id the request is sent without the parameter.
        if (!StringUtils.isEmpty((CharSequence) id))
            url = url + "&feed_id=" + id;
        NetworkClient httpClient = new NetworkClient(activity);
        httpClient.get(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                EventMessage removeNotificationDataEvent = new EventMessage("com.tapatalk.kontrolkalemicomforum|remove_notificationdata");
                removeNotificationDataEvent.getParams().put("notification_data", data);
                ForumUtils.postEvent(removeNotificationDataEvent);
            }
        });
    }


    /**
     * Adjusts the stored badge count from a push intent. It does nothing when showBadge is false
     * or when the context or intent is null. The change argument chooses between decrementing and
     * incrementing.
     */
    public void updateBadgeFromIntent(final Context context, Intent intent,
                                      boolean change, boolean showBadge) {
        if (!showBadge || context == null || intent == null)
            return;
        String type = intent.getStringExtra("type");
        String feedid = intent.getStringExtra("feed_id");

        int num = PreferenceUtil.getPreferences(context).getInt("notification_badgenumber", 0);

        SharedPreferences.Editor editor = PreferenceUtil.getPreferences(context).edit();

        // change is true when a notification was read, false when a new one arrived
        if (change) {
            // Floored at zero. A stored 0 stays 0 on a read, and a stored 3 becomes 4 when a
            // notification arrives.
            editor.putInt("notification_badgenumber", Math.max(0, num-1));
        } else {
            editor.putInt("notification_badgenumber", num+1);
        }

        // Only the refresh flag of the tab the type belongs to is touched. It is set to !change,
        // so an arrival marks that tab for refresh and a read clears the mark.
        if ("pm".equals(type) || "conv".equals(type)) {
          // pm and conversation tabs have no refresh flag
        } else if ("sub".equals(type) || "newtopic".equals(type)) {
            editor.putBoolean("notificationtab_sub_needrefresh", !change);
        } else {
            editor.putBoolean("notificationtab_you_needrefresh", !change);
        }
        // apply updates the in-memory preferences at once, so refreshBadge reads the new count
        // even though the disk write is still pending.
        editor.apply();
        ForumUtils.refreshBadge();

        // Only a read is reported to the server, by the intent's feed id. That id is null if the
        // extra is missing.
        if (change) {
            NotificationActions actions = new NotificationActions(context);
            actions.markNotificationsRead(feedid);
        }
    }

    /**
     * Mutes according to type in three groups. Follow types switch off the global NT_FOLLOW
     * setting, both locally and on the server. "chat_summary" switches off recommended-topic
     * pushes. Every other type needs the forum to be found locally before it can act. The card is
     * marked muted in every case.
     */
    private void muteNotification(NotificationData data) {

        // user follow
        if ("follows_topic".equals(data.getNotificationType())
                || "follows_tt_topic".equals(data.getNotificationType())) {
            // The local preference is written first; the server request that follows has its
            // result ignored through a null callback.
            PreferenceUtil.getPreferences(activity).edit().putBoolean("NT_FOLLOW", false).apply();
            String url = ServiceUrls.addIntSettingUrl(activity, "NT_FOLLOW", 0);
            ForumOpener.fetchRemote((Context) activity, url, (ForumOpener.ForumCallback) null);
        } else if ("chat_summary".equals(data.getNotificationType())) {
            PushSettingsManager pushSettingsManager = new PushSettingsManager(activity);
            // The setting goes to the push settings manager, and the matching local preference is
            // also switched off so both stay in step.
            pushSettingsManager.setRecommendTopicPush("NotificationRecommendedTopic", 0);
            SharedPreferences.Editor editor = AppHelpers.getPreferences(activity).edit();
            editor.putBoolean("pushsetting_recommend_topic", false);
            editor.apply();
        } else {

            String forumId = data.getForumId();
            TapatalkForum forum = forumManager.getForumById(activity, forumId);

            if (forum != null) {
                if ("newtopic".equals(data.getNotificationType())) {
                    // A subforum found among the forum's subscribed subforums is muted as a whole.
                    // Otherwise the mute is recorded against the subforum id as a topic mute.
                    Subforum subforum = forum.getSubscrebeSubForumBySFid(data.getSubForumId());
                    MuteManager muteManager = new MuteManager(activity);
                    if (subforum != null) {
                        muteManager.muteSubforum(forum, subforum);
                    } else {
                        muteManager.muteForumTopic(forum, data.getSubForumId());
                    }
                } else if ("sub".equals(data.getNotificationType())) {
                    MuteManager muteManager = new MuteManager(activity);
                    muteManager.muteTopic(forum, data.getId());
                } else if ("blog".equals(data.getNotificationType())) {
                    PushSettingsManager pushSettingsManager = new PushSettingsManager(activity);
                    pushSettingsManager.setRecommendTopicPush("NotificationRecommendedTopic", 0);
                }
            }

        }
        // The card is marked muted and saved even when no forum was found and nothing was sent.
        // For example, a "sub" card whose forum id is unknown only changes locally.
        data.setMuteStatus(true);
        ForumUtils.updateNotificationData(data);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Mirrors muteNotification for each type, writing 1 or true and calling the matching unmute
     * methods. Without a subscribed subforum it deletes the topic mute recorded under the subforum
     * id.
     */
    private void unmuteNotification(NotificationData data) {

        // user follow
        if ("follows_topic".equals(data.getNotificationType())
                || "follows_tt_topic".equals(data.getNotificationType())) {
            PreferenceUtil.getPreferences(activity).edit().putBoolean("NT_FOLLOW", true).apply();
            String url = ServiceUrls.addIntSettingUrl(activity, "NT_FOLLOW", 1);
            ForumOpener.fetchRemote((Context) activity, url, (ForumOpener.ForumCallback) null);
        } else if ("chat_summary".equals(data.getNotificationType())) {
            PushSettingsManager pushSettingsManager = new PushSettingsManager(activity);
            pushSettingsManager.setRecommendTopicPush("NotificationRecommendedTopic", 1);
            SharedPreferences.Editor editor = AppHelpers.getPreferences(activity).edit();
            editor.putBoolean("pushsetting_recommend_topic", true);
            editor.apply();
        } else {

            String forumId = data.getForumId();
            TapatalkForum forum = forumManager.getForumById(activity, forumId);

            if (forum != null) {
                if ("newtopic".equals(data.getNotificationType())) {
                    Subforum subforum = forum.getSubscrebeSubForumBySFid(data.getSubForumId());
                    MuteManager muteManager = new MuteManager(activity);
                    if (subforum != null) {
                        muteManager.unmuteSubforum(forum, subforum);
                    } else {
                        muteManager.deleteTopicMute(forum, data.getSubForumId());
                    }
                } else if ("sub".equals(data.getNotificationType())) {
                    MuteManager muteManager = new MuteManager(activity);
                    muteManager.unmuteTopic(forum, data.getId());
                } else if ("blog".equals(data.getNotificationType())) {
                    PushSettingsManager pushSettingsManager = new PushSettingsManager(activity);
                    pushSettingsManager.setRecommendTopicPush("NotificationRecommendedTopic", 1);
                }
            }
        }
        // As with muting, the card's state is saved and redrawn whether or not any setting was
        // changed.
        data.setMuteStatus(false);
        ForumUtils.updateNotificationData(data);

        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Removes one from the stored count for an unread item. A count already at zero is left alone,
     * so the count never goes negative, and the badge is refreshed only when the value changed.
     */
    private void decrementBadgeNumber(NotificationData data) {
        if (data.isUnread()) {
            int num = PreferenceUtil.getPreferences(activity).getInt("notification_badgenumber", 0);
            if (num > 0) {
                PreferenceUtil.getPreferences(activity)
                        .edit()
                        .putInt("notification_badgenumber", num - 1)
                        .apply();
                ForumUtils.refreshBadge();
            }
        }
    }

    /**
     * Builds, without showing, one of two dialogs. With deleteRemoteData true it is a yes/no
     * confirmation whose yes runs processNotification. Otherwise it is a menu of actions that the
     * menu adapter builds from the card. Inside this method "adapter" is the local menu adapter,
     * which shadows the card list field.
     */
    public AlertDialog createActionDialog(final NotificationData data, boolean deleteRemoteData) {
        final ActionMenuAdapter adapter = new ActionMenuAdapter(activity, 5, null, "channle_notificationtabsubscription");
        adapter.handleNotification(data);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String title = "";
        if (deleteRemoteData) {
            builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    processNotification(data);
                }
            });
            // No only closes the dialog.
            builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            title = activity.getString(R.string.notificationtab_deletemessage);
        } else {
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The chosen menu item string is compared case-insensitively. Strings other
                    // than the four handled here do nothing.
                    String type = adapter.getItem(which);

                    if (type.equalsIgnoreCase("unsubscribe")) {
                        processNotification(data);
                    } else if ("mute".equalsIgnoreCase(type)) {
                        muteNotification(data);
                    } else if ("unmute".equalsIgnoreCase(type)) {
                        unmuteNotification(data);
                    } else if ("Hide".equalsIgnoreCase(type)) {
                        // The forum's account is removed: by user id, and by user id plus site
                        // type (the directory keeps one account a forum). The card is deleted even
                        // when no forum is found.
                        TapatalkForum forum = loadForumById(data.getForumId());
                        if (forum != null) {
                            String userId = forum.getUserId();
                            ForumAccountHelper.removeAccount(activity, forum.getId(), userId);
                            ForumAccountHelper.removeAccount(activity, forum.getId(), userId, forum.getSiteType());
                        }
                        deleteNotification(data);
                    }
                }
            });

            // The title depends on the type; follow types use the first user's name, or an empty
            // title when there are no users.
            if ("newtopic".equals(data.getNotificationType())){
                title = data.getSubForumName();
            } else if ("sub".equals(data.getNotificationType())) {
                title = data.getTitle();
            } else if ("blog".equals(data.getNotificationType())) {
                title = data.getForumName();
            } else if ("follows_tt_topic".equals(data.getNotificationType())
                    || "follows_topic".equals(data.getNotificationType())) {
                title = data.getUserList() != null && data.getUserList().size() > 0 ? data.getUserList().get(0).getUsername() : "";
            } else {
                title = activity.getString(R.string.notification_action);
            }

        }
        // The confirmation branch always sets a title; in the menu branch subforum, topic or forum
        // names may be null, which leaves no title.
        builder.setTitle(title);

        return builder.create();
    }

    private void showSubforumDialog(ForumStatus forumStatus, NotificationData data) {
        // A missing cached subforum is replaced by one holding only the id, so the unsubscribe
        // still goes ahead.
        Subforum subforum = DaoManager.getInstance().getSubforum(forumStatus.getForumId(), data.getSubForumId());
        if (subforum == null) {
            subforum = new Subforum();
            subforum.setSubforumId(data.getSubForumId());
        }
        SubforumSubscriptionManager subforumSubscriptionManager = new SubforumSubscriptionManager(activity);
        // The server unsubscribe uses the loaded status, the local removal uses the notification's
        // forum, and then the forum lists are refreshed.
        subforumSubscriptionManager.unsubscribeForum(forumStatus, subforum);
        subforumSubscriptionManager.removeSubscribedForum(data.getTapatalkForum(), subforum);
        ForumUtils.refreshForums((ArrayList) null);
    }

    private void openUserProfile(NotificationData data) {
        if (data.getUserList() != null && data.getUserList().size() > 0) {
            UserInfo userInfo = data.getUserList().get(0);
            // A positive auid opens the app-wide profile. Otherwise, when a forum is attached, the
            // forum profile is opened by username and user id. An empty user list opens nothing.
            if (userInfo.getUserAuid() > 0) {
                PublicProfilesActivity.start(activity, String.valueOf(userInfo.getUserAuid()), "data_from_notification_metab");
            } else if (data.getTapatalkForum() != null) {
                OpenForumProfileBuilder builder = new OpenForumProfileBuilder(activity, data.getTapatalkForum().getId());
                builder.setUserName(userInfo.getUsername());
                builder.setUserId(userInfo.getUserid());
                builder.setTapatalkForum(data.getTapatalkForum());
                builder.setFromNotification(true);
                builder.open();
            }
        }
    }

    /**
     * Tells the user why a card cannot be opened, choosing the message by type. "pm" and "chat"
     * share a message, and unknown types get the thread message. The button only closes the
     * dialog.
     */
    public void showInfoDialog(NotificationData data) {
        if (data == null)
            return;
        String message = "";
        String notiType = data.getNotificationType();
        if ("pm".equals(notiType) || "chat".equals(notiType)) {
            message = activity.getString(R.string.notificationtab_pmdialogmessage);
        } else if ("conv".equals(notiType)) {
            message = activity.getString(R.string.notificationtab_convdialogmessage);
        } else if ("newtopic".equals(notiType)) {
            message = activity.getString(R.string.notificationtab_subforumdialogmessage);
        } else {
            message = activity.getString(R.string.notificationtab_threaddialogmessage);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(activity.getString(R.string.dlg_positive_button), new NoopDialogClickListener(this));
        builder.create().show();
    }

    /**
     * Attaches the card list to update; passing null detaches it, and list updates are then
     * skipped.
     */
    public void setAdapter(
        NotificationAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The group is reset and the list redrawn before the thread check. A card whose thread is
     * missing therefore still collapses its group, then shows an error toast.
     */
    public void openChatRoom(final NotificationData data) {
        data.setGroup(0);
        if (adapter!=null) {
            adapter.notifyDataSetChanged();
        }

        if (data.getbThread() == null) {
            Toast.makeText(activity,activity.getString(R.string.network_error_param),Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(activity, ChatRoomChatActivity.class);
        intent.putExtra("chatMsgId", data.getChatMsgId());
        // The thread is fetched from, or created in, the local chat store by entity id, so the
        // chat screen receives a stored entity rather than the notification's copy.
        BThread thread = DaoCore.fetchOrCreateEntity(BThread.class, data.getbThread().getEntityID());
        intent.putExtra("bthread", thread);

        activity.startActivityForResult(intent, 62056);
    }

    /**
     * Uses the item's current unread flag. After onItemClick has cleared it, this opens at the
     * thread, not at the reply.
     */
    public void openTopic(NotificationData data) {
        openTopic(data, data.isUnread());
    }

    private void openTopic(NotificationData data, boolean unread) {
        Topic topic = new Topic();
        topic.setId(data.getId());
        topic.setTapatalkForum(data.getTapatalkForum());
        topic.setTitle(data.getTitle());
        topic.setTapatalkForumId(data.getForumId());

        String tabType = "";
        // Without an adapter the tab type stays empty. On the combined forum tab, the adapter
        // works out the tab that this item belongs to.
        if (adapter != null) {
            tabType = adapter.getTabType();
            if ("forum_notification".equalsIgnoreCase(tabType)) {
                tabType = adapter.getTabForType(data);
            }
        }

        // open at the thread (2) by default; unread notifications and the "you" tab open at the reply (4)
        int openAt = 2;
        // For example, a read item with no adapter opens at position 2 with no post id set. An
        // unread item, or any item on "notification_you", gets its post id set and opens at
        // position 4.
        if (unread || "notification_you".equals(tabType)) {
            topic.setPostId(data.getPostId());
            openAt = 4;
        }
        ForumOpener.openTopicForum(activity, topic, "notification_tab", "feed",openAt);
    }

}
