/*
 * Reacts to taps in the people list. In the inactive list (type 1), an unapproved user gets a
 * dialog offering to view the profile or approve the account. Other taps open the forum profile,
 * and follow taps in the member list follow or unfollow through the follow helpers.
 */
package com.syledor.tapatalkpro.forum.home.people;

import androidx.appcompat.app.AlertDialog;

import com.syledor.tapatalkpro.follow.FollowManager;
import com.syledor.tapatalkpro.follow.FollowRequester;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tools.json.ValueConverter;
import com.tapatalk.kontrolkalemicomforum.R;

class PeopleItemListener implements ForumUserAdapter.ForumUserClickListener {

    final PeopleFragment fragment;

    PeopleItemListener(PeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(final UserBean user) {
        // Only unapproved users in the inactive list get the dialog; approved ones and all members
        // fall through to the profile.
        if (fragment.type == 1 && !user.isApproved()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.activity);
            dialogBuilder.setTitle(R.string.approve_account);
            dialogBuilder.setMessage(fragment.activity.getString(R.string.approve_msg, user.getForumUsername()));
            dialogBuilder.setNegativeButton(R.string.view_profile, new ViewProfileListener(fragment, user));
            dialogBuilder.setPositiveButton(R.string.ForumMenuAdapter_topic_menu_approve, new ApproveConfirmListener(fragment, user));
            dialogBuilder.show();
        } else {
            OpenForumProfileBuilder builder = new OpenForumProfileBuilder(fragment.activity,
                    fragment.forumStatus.getId());
            builder.setUserId(String.valueOf(user.getFuid()));
            builder.setUserName(user.getForumUsername());
            // The profile opens without its header; ViewProfileListener uses the same settings.
            builder.setShowHeader(false);
            builder.launch();
        }
    }

    @Override
    public void onFollowClick(UserBean user, boolean follow) {
        // In the inactive list a follow tap never follows: an unapproved user gets the same dialog
        // as in onItemClick, and an approved user's tap does nothing.
        if (fragment.type == 1) {
            if (!user.isApproved()) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.activity);
                dialogBuilder.setTitle(R.string.approve_account);
                dialogBuilder.setMessage(fragment.activity.getString(R.string.approve_msg, user.getForumUsername()));
                dialogBuilder.setNegativeButton(R.string.view_profile, new ViewProfileListener(fragment, user));
                dialogBuilder.setPositiveButton(R.string.ForumMenuAdapter_topic_menu_approve, new ApproveConfirmListener(fragment, user));
                dialogBuilder.show();
            }
        } else {
            // Logs the action before either request, whatever the follow direction.
            ForumUtils.logFollowAction();
            if (follow) {
                FollowManager followManager = new FollowManager(fragment.activity, fragment.forumStatus);
                // auid is the account id that FollowCheckCallback copied from the follow check, 0
                // when the reply had none.
                followManager.followUserByIds(fragment.forumStatus.getForumId(),
                        String.valueOf(user.getFuid()), String.valueOf(user.getAuid()),
                        user.getForumUsername(),
                        ValueConverter.toInteger(fragment.forumStatus.getUserId()),
                        fragment.forumStatus.getCurrentUserName(), false, null);
            } else {
                FollowRequester requester = new FollowRequester(fragment.activity, fragment.forumStatus);
                requester.unfollowUser(fragment.forumStatus.getForumId(),String.valueOf(user.getFuid()),
                        String.valueOf(user.getAuid()), null);
            }
        }
    }
}
