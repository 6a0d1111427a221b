/*
 * Handles the confirm button of the approve-account dialog: it sends an approval request for the
 * held user, delivers the response on the main thread to FollowResultAction while the activity
 * lives, and refreshes that user's row.
 */
package com.syledor.tapatalkpro.forum.home.people;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.callback.MemberListRepository;
import com.syledor.tapatalkpro.bean.UserBean;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class ApproveConfirmListener implements DialogInterface.OnClickListener {

    final UserBean user;
    final PeopleFragment fragment;

    ApproveConfirmListener(PeopleFragment fragment, UserBean user) {
        this.fragment = fragment;
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.userActionApi.approveUser(user.getFuid(), user.getForumUsername(), true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(fragment.activity.<MemberListRepository.MemberResult>bindToLifecycle())
                .subscribe(new FollowResultAction(fragment, user, true));
        // Runs right after the request is started, not when it returns, so the row updates before
        // the server answers.
        fragment.adapter.updateUser(user);
    }
}
