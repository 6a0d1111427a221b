/*
 * Merges follow-check results into a list of users, then hands that list to the list callback if
 * one is set. Only a null result skips the merge; success and errMsg are not read. In both cases
 * the callback receives the same users list it was built with.
 */
package com.syledor.tapatalkpro.directory.follow;

import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.StringUtils;

import com.syledor.tapatalkpro.follow.UserFollowChecker;

import java.util.ArrayList;
import java.util.List;

class FollowCheckCallback extends UserFollowChecker.FollowChecksCallback {

    final ArrayList users;
    final FollowListFetcher.FollowListCallback mCallback;
     FollowCheckCallback(FollowListFetcher fetcher, FollowListFetcher.FollowListCallback callback, ArrayList users) {
        this.mCallback = callback;
        this.users = users;
    }

    @Override
    public void onFollowChecked(boolean success, String errMsg, List<ProfilesCheckFollowBean> result) {
        if(result == null){
            if(mCallback != null){
                mCallback.onUsersLoaded(users);
            }
            return;
        }
        // Every result is compared with every user. Each pair whose parsed uid equals the user's
        // fuid goes through copyProperties, so duplicate uids are applied one after another.
        for (UserBean userBean : (ArrayList<UserBean>) users) {
            for (ProfilesCheckFollowBean checkFollowBean : result) {
                if (StringUtils.parseInt(checkFollowBean.getUid()) ==
                        userBean.getFuid()) {
                    checkFollowBean.copyProperties(userBean);
                }
            }
        }
        if(mCallback != null){
            mCallback.onUsersLoaded(users);
        }
    }
}
