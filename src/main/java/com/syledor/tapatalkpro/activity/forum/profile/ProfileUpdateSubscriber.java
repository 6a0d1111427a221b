/*
 * Applies a reloaded forum user to ProfileFragment. The new user replaces the old one at the top
 * of the adapter list and the list is redrawn; a failed result is shown as a toast, and stream
 * errors are ignored.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import com.syledor.tapatalkpro.account.UserService.UserInfoResult;
import com.syledor.tapatalkpro.bean.ForumUser;
import com.syledor.tapatalkpro.util.StringUtils;

import rx.Subscriber;

class ProfileUpdateSubscriber extends Subscriber {
    final ProfileFragment fragment;

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    /**
     * Replaces the shown user with the reloaded one, or shows the error message.
     */
    @Override
    public void onNext(Object obj) {
        UserInfoResult result = (UserInfoResult) obj;
        if (result.success) {

            ForumUser user = result.user;
            // When the server returns neither a name nor an icon, the name and avatar the fragment
            // already holds are reused.
            if (StringUtils.isEmpty(user.getName()) && StringUtils.isEmpty(user.getIconUrl())) {
                user.setName(fragment.username);
                user.setIconUrl(fragment.avatarUrl);
            }

            // The new user is put at position 0 only when the old one was listed; otherwise only
            // the field changes, and the list still gets redrawn.
            if (fragment.adapter.getItems().contains(fragment.forumUser)) {
                fragment.adapter.getItems().remove(fragment.forumUser);
                fragment.adapter.getItems().add(0, user);
            }
            fragment.forumUser = user;
            fragment.adapter.notifyDataSetChanged();
        } else
            StringUtils.showToast(fragment.activity, result.errorMessage);
    }

    ProfileUpdateSubscriber(ProfileFragment fragment) {
        this.fragment = fragment;
    }
}
