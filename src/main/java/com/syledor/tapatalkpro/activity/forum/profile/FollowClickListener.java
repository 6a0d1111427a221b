/*
 * Handles the follow button on a profile by toggling follow state in one of two models held by the
 * ProfileFragment: publicProfile when isPublicProfile is set, otherwise followBean. Following
 * happens at once, while unfollowing first asks for confirmation in an AlertDialog and does its
 * work in the OK handler. Each path flips the following flag, adjusts the follower count locally,
 * sends the request, redraws the first adapter row and calls ForumUtils.refreshForumCache.
 * Exceptions thrown while handling the click are caught and dropped, so a failure keeps whatever
 * updates already ran.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.follow.FollowManager;
import com.syledor.tapatalkpro.follow.FollowRequester;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

class FollowClickListener implements ProfileAdapter.ProfileClickListener {
    /**
     * The fragment whose fields (activity, adapter, publicProfile, followBean, forumStatus,
     * tapatalkUserId) this listener reads and writes.
     */
    final ProfileFragment profileActivity;

    FollowClickListener(ProfileFragment profile) {
        profileActivity = profile;
    }
    @Override
    public void onFollowClick(View view) {
        // Only covers work done during the click itself; the dialog's OK handlers run later,
        // outside this try.
        try {
            if (profileActivity.isPublicProfile) {
                TapatalkTracker.TrackerType type = TapatalkTracker.TrackerType.ALL;
                TapatalkTracker.getInstance().sendEvent("Tapatalk Profile : Follow");
                // Currently following means this click unfollows, which must be confirmed first.
                if (profileActivity.publicProfile.isFollowing()) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(profileActivity.activity);
                    adb.setMessage(profileActivity.getString(R.string.unfollow_confirm_text));
                    adb.setPositiveButton(profileActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                profileActivity.publicProfile.setIsFollowing(false);
                                FollowRequester followRequester = new FollowRequester(profileActivity.activity);
                                followRequester.unfollowUser("", "", String.valueOf(profileActivity.tapatalkUserId), null);
                                // The count is clamped: a count of 0 or below is set to 0,
                                // otherwise it drops by one, so 5 becomes 4 and 0 stays 0. Unlike
                                // the follow path, this does not depend on login.
                                if (profileActivity.publicProfile.getFollowerCount() <= 0) {
                                    profileActivity.publicProfile.setFollowerCount(0);
                                } else if (profileActivity.publicProfile.getFollowerCount() > 0) {
                                    profileActivity.publicProfile.setFollowerCount(profileActivity.publicProfile.getFollowerCount() - 1);
                                }
                                androidx.core.app.AppHelpers.openAppProfile(profileActivity.activity, profileActivity.tapatalkUserId, profileActivity.publicProfile.getDisplayName());
                                // Row 0 of the adapter holds the profile header; it is replaced
                                // with the updated publicProfile and only that row is redrawn.
                                profileActivity.adapter.getItems().remove(0);
                                profileActivity.adapter.getItems().add(0, profileActivity.publicProfile);
                                profileActivity.adapter.notifyItemChanged(0);
                                ForumUtils.refreshForumCache();
                        }
                    });
                    adb.create().show();
                } else {
                    // The flag is set before the request is sent, so the UI shows the new state
                    // without waiting for a reply.
                    profileActivity.publicProfile.setIsFollowing(true);
                    FollowManager followManager = new FollowManager(profileActivity.activity);
                    UserBean user = new UserBean();
                    user.setAuid(profileActivity.tapatalkUserId);
                    user.setTapaUsername(profileActivity.publicProfile.getUserName());
                    user.setTapaAvatarUrl(profileActivity.publicProfile.getAvatar());
                    followManager.followUser(user, false, null);

                    // Only a logged-in user adds to the count, so 10 becomes 11; when logged out
                    // it stays 10 though the flag is still set.
                    profileActivity.publicProfile.setFollowerCount(profileActivity.forumStatus.isLogin() ? profileActivity.publicProfile.getFollowerCount() + 1 : profileActivity.publicProfile.getFollowerCount());
                    profileActivity.adapter.getItems().remove(0);
                    profileActivity.adapter.getItems().add(0, profileActivity.publicProfile);
                    profileActivity.adapter.notifyItemChanged(0);
                    ForumUtils.refreshForumCache();
                }
            } else {
                // Forum profile path: state lives in followBean and the request goes through the
                // fragment's own followUser and unfollowUser.
                if (profileActivity.followBean.isIs_following()) {
                    TapatalkTracker.getInstance().trackEvent("Forum Profile: : Unfollow");
                    AlertDialog.Builder adb = new AlertDialog.Builder(profileActivity.activity);
                    adb.setMessage(profileActivity.getString(R.string.unfollow_confirm_text));
                    adb.setPositiveButton(profileActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            profileActivity.followBean.setIs_following(false);
                            // The count only goes down when logged in. As in the public-profile
                            // branch, it is clamped so it never goes below zero.
                            profileActivity.followBean.setFollowers(profileActivity.forumStatus.isLogin() && profileActivity.followBean.getFollowers() > 0 ? profileActivity.followBean.getFollowers() - 1 : profileActivity.followBean.getFollowers());
                            profileActivity.unfollowUser();
                            // The adapter is handed the whole bean again instead of having list
                            // items swapped as in the public-profile path.
                            profileActivity.adapter.setProfileInfo(profileActivity.followBean);
                            profileActivity.adapter.notifyItemChanged(0);
                            ForumUtils.refreshForumCache();
                        }
                    });
                    adb.create().show();
                } else {
                    TapatalkTracker.getInstance().trackEvent("Forum Profile: Follow");
                    profileActivity.followBean.setIs_following(true);
                    // Same login rule as the public branch: logged in, 3 followers become 4;
                    // logged out, the count is left unchanged.
                    profileActivity.followBean.setFollowers(profileActivity.forumStatus.isLogin() ? profileActivity.followBean.getFollowers() + 1 : profileActivity.followBean.getFollowers());
                    profileActivity.followUser();
                    profileActivity.adapter.setProfileInfo(profileActivity.followBean);
                    profileActivity.adapter.notifyItemChanged(0);
                    ForumUtils.refreshForumCache();
                }
            }
        } catch (Exception e) {
        }
    }
}
