/*
 * Runs the moderation or sharing action chosen from a topic's menu dialog. The tapped row's label
 * is compared, ignoring case, with localized strings in a fixed order, and the first match wins. A
 * label that matches none of them does nothing. Simple actions call the TopicMenuHandler directly.
 * Sharing, banning, moving and merging build links or start other activities, using the handler's
 * forum status.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.base.BaseActivity;
import app.dialog.ModerationMenuAdapter;
import com.syledor.tapatalkpro.activity.forum.profile.BanUserActivity;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.forum.moderator.ModerateActivity;
import com.syledor.tapatalkpro.link.ShareHelper;
import com.syledor.tapatalkpro.link.UrlBuilder;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class TopicMenuClickListener implements DialogInterface.OnClickListener {

    final TopicMenuHandler moderator;
    final ModerationMenuAdapter adapter;
    final Activity activity;
    /**
     * This is the topic the menu was opened for. Whether its post id is empty decides which
     * handler method runs for undelete, approve and unapprove.
     */
    final Topic topic;

    TopicMenuClickListener(TopicMenuHandler moderator, ModerationMenuAdapter adapter, Activity activity, Topic topic) {
        this.moderator = moderator;
        this.adapter = adapter;
        this.activity = activity;
        this.topic = topic;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // Entries are matched by their displayed text, not by position. If two entries have the
        // same label, the earlier branch always handles both.
        String clickItem = adapter.getItem(i);
        if (clickItem.equalsIgnoreCase(activity.getString(R.string.ForumMenuAdapter_topic_menu_stick))) {
            moderator.stickTopic();
        } else if (clickItem.equalsIgnoreCase(activity.getString(R.string.ForumMenuAdapter_topic_menu_unstick))) {
            moderator.unstickTopic();
        } else if (clickItem.equalsIgnoreCase(activity.getString(R.string.ForumMenuAdapter_topic_menu_undelete))) {
            // A null or empty post id calls undeleteTopic. A topic that carries a post id calls
            // updateTopicView instead.
            if (null == topic.getPostId() || topic.getPostId().equals("")) {
                moderator.undeleteTopic();
            } else {
                moderator.updateTopicView();
            }

        } else if (clickItem.equalsIgnoreCase(activity.getString(R.string.ForumMenuAdapter_topic_menu_delete))) {
            // Delete does not run directly. It shows a dialog that the handler builds for this
            // forum status and topic.
            moderator.createDeleteTopicDialog(activity, moderator.forumStatus, topic).show();

        } else if (clickItem.equalsIgnoreCase(activity.getString(R.string.ForumMenuAdapter_topic_menu_approve))) {
            // Approve and unapprove use the same post-id test. An empty id calls approveTopic,
            // otherwise approveTopicWithCallback is called; true means approve and false means
            // unapprove.
            if (null == topic.getPostId() || topic.getPostId().equals("")) {
                moderator.approveTopic(true);
            } else {
                moderator.approveTopicWithCallback(true);
            }

        } else if (clickItem.equalsIgnoreCase(activity.getString(R.string.ThreadActivity_dlgitem_unapprove))) {
            if (null == topic.getPostId() || topic.getPostId().equals("")) {
                moderator.approveTopic(false);
            } else {
                moderator.approveTopicWithCallback(false);
            }

        } else if (clickItem.equalsIgnoreCase(activity.getString(R.string.ForumMenuAdapter_topic_menu_open))) {
            // Open and close both call closeTopic: false for open, true for close.
            moderator.closeTopic(false);

        } else if (clickItem.equalsIgnoreCase(activity.getString(R.string.ForumMenuAdapter_topic_menu_close))) {
            moderator.closeTopic(true);

        } else if (clickItem.equalsIgnoreCase(activity.getString(R.string.action_share))) {
            // The topic link is built on the IO scheduler and delivered on the main thread.
            // bindToLifecycle ties the subscription to the activity, so the activity must be a
            // BaseActivity or the cast throws.
            new UrlBuilder(activity, moderator.forumStatus).getTopicLink(topic)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(((BaseActivity) activity).<String>bindToLifecycle())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                        }

                        // If building the link fails, the error ends the request and nothing is
                        // shared.
                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(String url) {
                            StringUtils.prepare();
                            ShareHelper.shareTopic(moderator.activity, moderator.forumStatus, url, topic, null);
                        }
                    });

        } else if (clickItem.equalsIgnoreCase(activity.getString(R.string.ban) + " " + topic.getRealName())) {

            // The ban entry's label is the ban string, a space and the topic's real name, so the
            // comparison above rebuilds the label the same way. BanUserActivity receives the
            // username and forum id, with isBan set to false.
            Intent intent = new Intent(activity, BanUserActivity.class);
            intent.putExtra("username", topic.getRealName());
            intent.putExtra("tapatalk_forum_id", moderator.forumStatus.getId());
            intent.putExtra("isBan", false);
            activity.startActivity(intent);

        } else if (clickItem.equalsIgnoreCase(activity.getString(R.string.move))) {
            Intent it = new Intent();
            it.setClass(activity, ModerateActivity.class);
            it.putExtra("tapatalk_forum_id", moderator.forumStatus.getId());
            it.putExtra("topic", topic);
            // Move opens ModerateActivity with select_forum_action 2 and request code 21, so the
            // result returns to this activity's onActivityResult.
            it.putExtra("select_forum_action", 2);
            activity.startActivityForResult(it, 21);

        } else if (clickItem.equalsIgnoreCase(activity.getString(R.string.ForumMenuAdapter_topic_menu_moderate)) || clickItem.equalsIgnoreCase(activity.getString(R.string.QuickAction_Modify))) {
            // Moderate, Modify and rename_topic all open the same title and prefix editor.
            moderator.openEditTitlePrefix(activity, moderator.forumStatus.getId(), topic);
        } else if (clickItem.equalsIgnoreCase(activity.getString(R.string.rename_topic))) {
            moderator.openEditTitlePrefix(activity, moderator.forumStatus.getId(), topic);
        } else if (clickItem.equalsIgnoreCase(activity.getString(R.string.moderation_topic_dialog_merge))) {
            // Merge opens the same screen as move, but with select_forum_action 4 and request code
            // 601.
            Intent it = new Intent();
            it.setClass(activity, ModerateActivity.class);
            it.putExtra("tapatalk_forum_id", moderator.forumStatus.getId());
            it.putExtra("topic", topic);
            it.putExtra("select_forum_action", 4);
            activity.startActivityForResult(it, 601);
        }
    }
}
