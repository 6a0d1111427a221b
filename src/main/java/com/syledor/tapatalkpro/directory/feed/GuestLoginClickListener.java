/*
 * Turns a dialog button press into a logout of the forum user, then posts a guest event for that
 * forum. The logout runs on an io thread and its outcome is handled back on the main thread, while
 * a progress indicator covers the wait.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.content.DialogInterface;

import app.base.BaseActivity;
import com.syledor.tapatalkpro.account.UserService;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

final class GuestLoginClickListener implements DialogInterface.OnClickListener {
    GuestLoginClickListener(BaseActivity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
    }

    final BaseActivity activity;
    final ForumStatus forumStatus;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both the success and the error callback dismiss this progress, so neither path leaves it
        // on screen.
        activity.showProgress(activity.getString(R.string.connecting_to_server));
        new UserService(activity, forumStatus).logoutUser(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // The Boolean result is not checked, so any emitted value posts the event,
                        // with the forum id stored under forumid.
                        activity.dismissProgress();
                        int forumId = forumStatus.getId();
                        EventMessage eventMessage = new EventMessage("com.tapatalk.kontrolkalemicomforum|continue_as_guest");
                        eventMessage.getData().put("forumid", forumId);
                        ForumUtils.postEvent(eventMessage);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed logout posts no event.
                        activity.dismissProgress();
                    }
                });
    }
}
