/*
 * Builds and runs the long-press menu for a topic in forum lists. createTopicMenuDialog shows the
 * action rows and routes each choice to subscribe, share, open, mark-read, like, mute or reply
 * code, or to a nested moderation menu whose clicks go to TopicMenuClickListener. The moderation
 * methods first update the local Topic and show a toast, then send the request through
 * TopicModeratorActions, and small callback classes notify the TopicModerationHelper when it
 * finishes. Most methods act on the topic field, so it must be set first, normally by
 * createTopicMenuDialog. The delete reason and type are stored so onActionDone, run after a
 * re-login, can resend the delete with cookies cached under a per-account key.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syledor.tapatalkpro.activity.forum.ForumActivity;
import com.syledor.tapatalkpro.activity.forum.newtopic.EditTitlePrefixActivity;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.api.TopicReadMarker;
import com.syledor.tapatalkpro.account.TopicModeratorActions;
import com.syledor.tapatalkpro.callback.MuteManager;
import com.syledor.tapatalkpro.callback.SubscribeSyncApi;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.ForumCookiesCache;
import com.syledor.tapatalkpro.forum.moderator.group.ModeratorActionCallback;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.link.ShareHelper;
import com.syledor.tapatalkpro.link.UrlBuilder;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.settings.SettingsPrefs;
import com.syledor.tapatalkpro.adapter.SubscribeTopicAdapter;
import com.syledor.tapatalkpro.util.ForumFollowManager;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.DataChangeListener;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import app.common.util.resources.StringHelper;
import app.base.BaseActivity;
import app.dialog.ActionMenuAdapter;
import app.dialog.ModerationMenuAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TopicMenuHandler implements ModeratorActionCallback {
    Activity activity;
    ForumStatus forumStatus;
    /**
     * The topic the open menu acts on. createTopicMenuDialog sets it, and the subscribe, delete
     * and moderation methods all read it.
     */
    Topic topic;
    /**
     * Stays null when the handler is built with a null ForumStatus. Every method that goes through
     * it therefore needs a non-null ForumStatus at construction.
     */
    private TopicModerationHelper controller;
    private String cookieCacheKey;
    /**
     * The type and reason of the latest deleteTopic call, replayed by onActionDone.
     */
    private int deleteType;
    private String reason;

    /**
     * With a ForumStatus, this creates the moderation helper and restores any cookies cached for
     * this forum account, so requests can reuse that session without logging in again.
     */
    public TopicMenuHandler(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
        if (forumStatus != null) {
            controller = new TopicModerationHelper(forumStatus, activity, this);
            // The key is built from the forum URL and the account name, so cookies saved in
            // onActionDone under this key are found again for the same account.
            cookieCacheKey = CacheManager.buildCookieKey(activity, forumStatus.tapatalkForum.getUrl(), forumStatus.tapatalkForum.getUserNameOrDisplayName());
            ForumCookiesCache cookiesCache = CacheManager.loadCookies(cookieCacheKey);
            // A cache entry is used only when it holds cookies. Only then is loginExpire cleared;
            // otherwise forumStatus keeps its own cookies and login state.
            if (cookiesCache != null && cookiesCache.cookies != null) {
                forumStatus.cookies = cookiesCache.cookies;
                forumStatus.loginExpire = false;
            }
        }
    }

    /**
     * Builds the topic action dialog but does not show it; the caller must show it. In onClick,
     * the action string of the tapped row picks the branch, compared without regard to case, and
     * an action that matches no branch does nothing.
     */
    public AlertDialog createTopicMenuDialog(final DataChangeListener listener, Topic topic, final String viewName, final boolean isSubForumTopic) {
        // Offer merging only when the list holds more than one mergeable topic.
        if (listener instanceof ForumListAdapter) {
            ArrayList<Topic> canMergeTopic = new ArrayList();
            for (int i = 0; i < ((ForumListAdapter) listener).getItems().size(); i++) {
                Object object = ((ForumListAdapter) listener).getItems().get(i);
                if (object instanceof Topic && ((Topic) object).isCanMerge() && !((Topic) object).isRedirect())
                    canMergeTopic.add((Topic) object);
            }
            // Example: three topics, two mergeable and not redirects, give a size of 2, so the
            // flag is set. A single such topic leaves the flag as it was, because it is never
            // reset to false.
            if (canMergeTopic.size() > 1) topic.isShowMergeTopic = true;
        }
        this.topic = topic;
        // forumStatus may be null here. The adapter then gets no forum, and setShowActions is
        // skipped.
        final ActionMenuAdapter actionMenuAdapter = new ActionMenuAdapter(activity, 5, this.topic, forumStatus != null ? forumStatus.tapatalkForum : null, viewName);
        if (forumStatus != null)
            actionMenuAdapter.setShowActions(forumStatus.isLogin());
        // Runs after setShowActions, so the rows are built with the login flag already applied.
        actionMenuAdapter.populateActions();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(this.topic.getTitle())
                .setAdapter(actionMenuAdapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String action = actionMenuAdapter.getItem(which);
                        if (action.equalsIgnoreCase("subscirbe")) {
                            // The listener is refreshed only after subscribeTopic returns. The
                            // tracker records whether the menu came from a subforum list or the
                            // forum home.
                            subscribeTopic();
                            listener.onDataChanged();
                            if (isSubForumTopic) {
                                TapatalkTracker
                                        .getInstance()
                                        .trackGlobalSubscribe("SubForum", "Topic");
                            } else {
                                TapatalkTracker
                                        .getInstance()
                                        .trackGlobalSubscribe("ForumHome", "Topic");
                            }
                        } else if (action.equalsIgnoreCase("unsubscribe")) {
                            unsubscribeTopic();
                            // In a subscription list the row is removed, because the topic no
                            // longer belongs there; other lists just redraw.
                            if (listener instanceof SubscribeTopicAdapter) listener.removeItem(TopicMenuHandler.this.topic);
                            else listener.onDataChanged();
                        } else if (action.equalsIgnoreCase("share")) {
                            // The link is built on an io thread and delivered on the main thread.
                            // bindToLifecycle ties the request to the activity, which must be a
                            // BaseActivity or the cast throws. onError is empty, so a failed link
                            // shows no share sheet and no message.
                            new UrlBuilder(activity, forumStatus).getTopicLink(TopicMenuHandler.this.topic)
                                                                 .subscribeOn(Schedulers.io())
                                                                 .observeOn(AndroidSchedulers.mainThread())
                                                                 .compose(((BaseActivity) activity).bindToLifecycle())
                                                                 .subscribe(new Subscriber<String>() {
                                                                     @Override
                                                                     public void onCompleted() {}
                                                                     @Override
                                                                     public void onError(Throwable e) {}
                                                                     @Override
                                                                     public void onNext(String link) {
                                                                         StringUtils.prepare();
                                                                         ShareHelper.shareTopic(activity,  forumStatus, link, TopicMenuHandler.this.topic, null);
                                                                     }
                                                                 });
                        } else if (action.equalsIgnoreCase("moderate") || action.equalsIgnoreCase("modify")) {
                            Topic topic = TopicMenuHandler.this.topic;
                            TopicMenuHandler.this.topic = topic;
                            // The nested moderation dialog is built and shown at once. Its clicks
                            // go to TopicMenuClickListener, which is given this handler, the
                            // adapter and the topic.
                            ModerationMenuAdapter moderationMenuAdapter = new ModerationMenuAdapter(activity, topic, forumStatus);
                            new AlertDialog.Builder(activity)
                                    .setTitle(topic.getTitle())
                                    .setAdapter(moderationMenuAdapter, new TopicMenuClickListener(TopicMenuHandler.this,
                                            moderationMenuAdapter, activity, topic))
                                    .create().show();
                        } else if (action.equalsIgnoreCase("markread")) {
                            // The read mark is recorded locally and the new-post flag is cleared
                            // before any request, so the redraw below already shows the topic as
                            // read.
                            TopicMenuHandler.this.forumStatus.addReadTopicMark(TopicMenuHandler.this.topic.getId());
                            TopicMenuHandler.this.topic.setNewPost(false);
                            TopicReadMarker markReadootpicApi = new TopicReadMarker(activity, forumStatus);
                            // When the forum supports marking a topic read, the server is told
                            // directly. Otherwise the id and reply count go to
                            // deleteTopicWithReason, which hands them to controller.loadThread.
                            if (TopicMenuHandler.this.forumStatus.isMarkTopicRead()) {
                                markReadootpicApi.markTopicRead(TopicMenuHandler.this.topic.getId(), true);
                            } else {
                                deleteTopicWithReason(TopicMenuHandler.this.topic.getId(), TopicMenuHandler.this.topic.getReplyCount());
                            }
                            // Here topic is the method parameter, the same object stored in
                            // this.topic at the start. With the hide-read-topics setting on, its
                            // row is removed instead of redrawn.
                            if (SettingsPrefs.isHideReadTopics(activity))
                                listener.removeItem(topic);
                            else
                                listener.onDataChanged();
                        } else if (action.equalsIgnoreCase("jumpto_mostrecent")) {
                            // The three jump actions differ only in the mode number passed on to
                            // ForumOpener.openThread: 7 for most recent, 2 for first unread, 1 for
                            // the original post.
                            TopicMenuHandler.this.openTopicFromFeed(7, listener);
                        } else if (action.equalsIgnoreCase("jumpto_firstunread")) {
                            TopicMenuHandler.this.openTopicFromFeed(2, listener);
                        } else if (action.equalsIgnoreCase("jumpto_originalpost")) {
                            TopicMenuHandler.this.openTopicFromFeed(1, listener);
                        }  else if (action.equalsIgnoreCase("like")
                                || action.equalsIgnoreCase("unlike")) {
                            // Like and unlike share one path: Topic.itemLongClickAction with code
                            // 2. Reply below uses code 1.
                            TopicMenuHandler.this.topic.itemLongClickAction(activity, forumStatus,
                                    TopicMenuHandler.this.topic, listener, 2);
                        } else if (action.equalsIgnoreCase("dislike")) {
                            // Before dislike is delegated with code 7, the topic is flagged as a
                            // feed topic. It is also flagged as a user-feed topic when the menu
                            // came from the user feed card view.
                            TopicMenuHandler.this.topic.setFeedTopic(true);
                            if ("channel_userfeedcard".equals(viewName)) {
                                TopicMenuHandler.this.topic.setUserFeedTopic(true);
                            }
                            TopicMenuHandler.this.topic.itemLongClickAction(activity,
                                    forumStatus, TopicMenuHandler.this.topic, listener, 7);
                        } else if (action.equalsIgnoreCase("mute")) {
                            // Mute and unmute pass only the forum and the topic id to MuteManager.
                            // The listener is not refreshed in either branch.
                            new MuteManager(activity).muteTopic(
                                    forumStatus.tapatalkForum,
                                    TopicMenuHandler.this.topic.getId());
                        } else if (action.equalsIgnoreCase("unmute")) {
                            new MuteManager(activity).unmuteTopic(
                                    forumStatus.tapatalkForum,
                                    TopicMenuHandler.this.topic.getId());
                        } else if (action.equalsIgnoreCase("reply")) {
                            TopicMenuHandler.this.topic.itemLongClickAction(activity,
                                    forumStatus, TopicMenuHandler.this.topic, listener, 1);
                        }
                    }
                }).create();
        return dialog;
    }

    /**
     * Opens this.topic with the fixed arguments "search" and "feed" and the given mode. The list
     * is refreshed only when a listener is passed; null is allowed.
     */
    public void openTopicFromFeed(int action, DataChangeListener listener){
        ForumOpener.openThread(activity, topic, forumStatus, "search", "feed", action);
        if(listener != null) listener.onDataChanged();
    }

    /**
     * Sends the delete for this.topic. Reason and type are kept in fields so onActionDone can
     * repeat the same request. The dialogs below pass 1 for a soft delete and 2 for a hard delete.
     */
    public void deleteTopic(String reason, final int type) {
        this.reason = reason;
        this.deleteType = type;
        TopicModeratorActions moderatorActions = new TopicModeratorActions(activity, forumStatus);
        moderatorActions.deleteTopic(topic.getId(), reason, type, new TopicModeratorActions.ModerationCallback() {
            @Override
            public void onResult(EngineResponse response) {
                // On failure, a HashMap response with a non-empty result_txt is shown as a long
                // toast. Any other failure is silent.
                if (!response.isSuccess()) {
                    if (response.getResponse() != null
                            && response.getResponse() instanceof HashMap) {
                        MapConfigReader config = new MapConfigReader((HashMap) response
                                .getResponse());
                        String errorString = config.getString("result_txt", "");
                        if (!StringUtils.isEmpty(errorString)) {
                            Toast.makeText(activity, errorString, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // On success, an event carrying the topic id and the delete type is posted
                    // through ForumUtils.postEvent for whoever listens under that event name.
                    EventMessage eventMessage = new EventMessage("com.tapatalk.kontrolkalemicomforum|moderate_delete");
                    eventMessage.getData().put("topicid", topic.getId());
                    eventMessage.getData().put("type", type);
                    ForumUtils.postEvent(eventMessage);
                }
            }
        });
    }

    /**
     * Returns a dialog that is not yet shown. The custom layout is used when the forum allows
     * delete reasons or advanced delete, or when the author can be banned, and only the supported
     * controls stay visible. Otherwise a plain confirm dialog deletes with an empty reason and
     * type 1. In both cases deleteTopic acts on this.topic, not on the topic parameter, so the two
     * must be the same object.
     */
    public Dialog createDeleteTopicDialog(final Activity activity, ForumStatus forumStatus, Topic topic) {
        if (forumStatus.isDeleteReason() || forumStatus.isAdvanceDelete() || topic.isCanBan()) {
            LayoutInflater li = LayoutInflater.from(activity);
            LinearLayout layout = (LinearLayout) li.inflate(R.layout.deletetopic, null);
            final EditText deleteReason = (EditText) layout.findViewById(R.id.delete_reason);
            RadioGroup deleteType = (RadioGroup) layout.findViewById(R.id.delete_type);
            final RadioButton softDelete = (RadioButton) layout.findViewById(R.id.soft_delete);
            final RadioButton hardDelete = (RadioButton) layout.findViewById(R.id.hard_delete);
            final CheckBox deleteAllPostBox = (CheckBox) layout.findViewById(R.id.delete_other_post);
            deleteAllPostBox.setText(activity.getString(R.string.ban) + " " + topic.getRealName());
            if (!forumStatus.isAdvanceDelete()) {
                deleteType.setVisibility(View.GONE);
            }
            if (!forumStatus.isDeleteReason()) {
                deleteReason.setVisibility(View.GONE);
            }
            if (!topic.isCanBan()) {
                deleteAllPostBox.setVisibility(View.GONE);
            }
            // Soft delete is preselected. When the type group is hidden, hard delete can never be
            // checked, so every delete is sent as type 1.
            softDelete.setChecked(true);
            // The dialog cannot be cancelled with back, so only its two buttons close it, and both
            // hide the keyboard opened by the reason field.
            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(topic.getTitle())
                    .setView(layout)
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.ForumMenuAdapter_topic_menu_delete),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // If getText returns null, an empty reason is sent instead of
                                    // failing.
                                    String reason = deleteReason.getText() != null ? deleteReason
                                            .getText().toString() : "";
                                    if (hardDelete.isChecked()) {
                                        deleteTopic(reason, 2);
                                    } else {
                                        deleteTopic(reason, 1);
                                    }
                                    TkUtils.hideKeyboard(activity, deleteReason);
                                }
                            })
                    .setNegativeButton(activity.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    TkUtils.hideKeyboard(activity, deleteReason);
                                }
                            }).create();
            // Ticking the ban box closes this dialog without deleting anything and opens the ban
            // dialog for the same author. Unticking does nothing.
            deleteAllPostBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if(isChecked) {
                        dialog.dismiss();
                        createBanUserDialog(activity, topic.getRealName()).show();
                    }
                }
            });
            return dialog;
        } else {
            return new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.delete_topic))
                    .setCancelable(false).setPositiveButton(activity.getString(R.string.submit), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            deleteTopic("", 1);
                        }
                    }).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
        }
    }

    /**
     * Returns the ban dialog for userName without showing it. It has a reason field and a
     * delete-posts check box; changes to the box go to CheckedDialogListener, and the ban button
     * goes to BanReasonListener with both inputs.
     */
    public Dialog createBanUserDialog(final Activity activity, final String userName) {
        LayoutInflater li = LayoutInflater.from(activity);
        RelativeLayout layout = (RelativeLayout) li.inflate(R.layout.ban_reason, null);
        CheckBox deleteAllPosts = (CheckBox) layout.findViewById(R.id.delete_other_post);
        // Applies the theme to the check box before its text and listener are set.
        ThemeUtil.applyCheckBoxTheme(activity, deleteAllPosts);
        deleteAllPosts.setText(activity.getString(R.string.delete_when_ban) + " " + userName);
        deleteAllPosts.setOnCheckedChangeListener(new CheckedDialogListener(this, activity, userName));
        final EditText reason = (EditText) layout.findViewById(R.id.ban_reason);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.ban) + " " + userName)
                .setView(layout)
                .setPositiveButton(activity.getString(R.string.ban), new BanReasonListener(this, reason, deleteAllPosts))
                .setNegativeButton(activity.getString(R.string.cancel), new BanCancelListener(this))
                .create();
        return dialog;
    }

    /**
     * Forwards the topic id and reply count to controller.loadThread. The mark-read branch calls
     * it when the forum cannot mark a topic read.
     */
    public void deleteTopicWithReason(String tid, int replyCount) {
        controller.loadThread(tid, replyCount);
    }

    public void updateTopicView() {
        controller.deletePost(this.topic);
    }

    /**
     * Follows the forum first when the local database has no entry for it or has it unfollowed. It
     * then subscribes the topic through the helper, syncs the subscription with the source
     * "manual", and refreshes the subscribed-topic lists.
     */
    public void subscribeTopic() {
        TapatalkForum tapatalkForum = ForumRepository.loadForum(forumStatus.tapatalkForum.getId().intValue());
        if (tapatalkForum == null || !tapatalkForum.isFavorite()) {
            new ForumFollowManager(activity).follow(forumStatus.tapatalkForum);
        }
        controller.subscribeTopic(topic);
        new SubscribeSyncApi(activity, forumStatus).syncSubscribe(forumStatus.tapatalkForum.getId().intValue(), forumStatus.tapatalkForum.getUserId(),topic.getId(), "manual");
        ForumUtils.refreshSubscribedTopics();
    }

    /**
     * Shows the confirmation toast before any request is sent, then unsubscribes the topic both
     * through the helper and through the sync API.
     */
    public void unsubscribeTopic() {
        StringHelper.showToast(activity, R.string.unsubscribe_topic_message, activity, Toast.LENGTH_SHORT);
        controller.unsubscribeTopic(topic);
        SubscribeSyncApi subscribeSyncApi = new SubscribeSyncApi(activity, forumStatus);
        // String concatenation turns the forum id into text for the sync API; a null id becomes
        // "null".
        String forumId = "" + forumStatus.tapatalkForum.getId();
        forumStatus.tapatalkForum.getUserId();
        subscribeSyncApi.unsubscribe(forumId, topic.getId());
        ForumUtils.refreshUnsubscribedTopics();
    }

    /**
     * The success toast appears before the request is sent and does not depend on its result.
     * Completion is reported through TopicStickCallback to the helper; unstickTopic follows the
     * same pattern.
     */
    public void stickTopic() {
        StringHelper.showToast(activity, R.string.sticky_successful_msg, activity, Toast.LENGTH_LONG);
        new TopicModeratorActions(controller.activity, controller.forumStatus).stickTopic(topic.getId(), new TopicStickCallback(controller));
    }

    public void unstickTopic() {
        StringHelper.showToast(activity, R.string.unsticky_successful_msg, activity, Toast.LENGTH_LONG);
        new TopicModeratorActions(controller.activity, controller.forumStatus).unstickTopic(topic.getId(), new TopicUnstickCallback(controller));
    }


    /**
     * The closed flag is set on the local Topic and the toast shown before lockTopic is sent, so
     * the list can show the new state at once.
     */
    public void closeTopic(boolean isClose) {
        if (isClose) {
            topic.setClosed(true);
            StringHelper.showToast(activity, R.string.close_successful_msg, activity, Toast.LENGTH_LONG);
        } else {
            topic.setClosed(false);
            StringHelper.showToast(activity, R.string.open_successful_msg, activity, Toast.LENGTH_LONG);
        }
        new TopicModeratorActions(controller.activity, controller.forumStatus).lockTopic(topic.getId(), isClose, new TopicCloseCallback(controller));
    }

    /**
     * Sets the approval flag on the local Topic and shows the toast, then sends approveTopic.
     * Completion goes to TopicApproveCallback.
     */
    public void approveTopic(boolean approve) {
        topic.setApproved(approve);
        StringHelper.showToast(activity, approve ? R.string.approve_successful_msg : R.string.unapprove_successful_msg, activity, Toast.LENGTH_LONG);
        new TopicModeratorActions(controller.activity, controller.forumStatus).approveTopic(topic.getId(), approve, new TopicApproveCallback(controller));
    }

    /**
     * Clears the deleted flag locally without a toast. Unlike the other callbacks,
     * TopicUndeleteCallback is also given the topic.
     */
    public void undeleteTopic() {
        topic.setDeleted(false);
        new TopicModeratorActions(controller.activity, controller.forumStatus).undeleteTopic(topic.getId(), new TopicUndeleteCallback(controller, topic));
    }

    /**
     * Works like approveTopic, but sends approvePost with the topic id and reports completion to
     * TopicUnapproveCallback.
     */
    public void approveTopicWithCallback(boolean isApprove) {
        topic.setApproved(isApprove);
        StringHelper.showToast(activity, isApprove ? R.string.approve_successful_msg : R.string.unapprove_successful_msg, activity, Toast.LENGTH_LONG);
        new TopicModeratorActions(controller.activity, controller.forumStatus).approvePost(topic.getId(), isApprove, new TopicUnapproveCallback(controller));
    }

    @Override
    public void onActionDone() {
        // Keep the fresh cookies for 30 minutes, then repeat the pending delete.
        ((ForumActivity)activity).retryLogin();
        // saveForTime is 1000 * 60 * 30 = 1,800,000 ms. Together with writeTime it sets how long
        // the cached cookies are kept under the key the constructor reads.
        ForumCookiesCache cookiesCache = new ForumCookiesCache();
        cookiesCache.writeTime = System.currentTimeMillis();
        cookiesCache.saveForTime = 1000 * 60 * 30;
        cookiesCache.cookies = forumStatus.cookies;
        CacheManager.saveCookies(cookieCacheKey, cookiesCache);
        // Replays the last delete. If deleteTopic was never called, the reason is null and the
        // type is 0, the field defaults.
        deleteTopic(reason,deleteType);
    }

    /**
     * Only forwards to EditTitlePrefixActivity.start with the given arguments; none of the
     * handler's fields are used.
     */
    public void openEditTitlePrefix(final Activity activity, Integer position, Topic topic) {
        EditTitlePrefixActivity.start(activity, position, topic);
    }
}
