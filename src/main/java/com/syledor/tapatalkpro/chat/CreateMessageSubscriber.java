/*
 * Handles the forum status emitted for ChatRoomActivity's one-to-one chat. If the user is not
 * logged in to that forum, it starts the forum login; otherwise it opens CreateMessageActivity for
 * owner.oneToOneUser. The activity's progress is dismissed on completion and on error.
 */
package com.syledor.tapatalkpro.chat;

import android.widget.Toast;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.pm.CreateMessageActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.login.ForumLoginHelper;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;

import rx.Subscriber;

 class CreateMessageSubscriber extends Subscriber {
    final ChatRoomActivity owner;

    CreateMessageSubscriber(ChatRoomActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted() {
        owner.dismissProgress();
    }

    /**
     * Only TkRxException errors are toasted. Progress is hidden here as well, since Rx does not call
     * onCompleted after onError.
     */
    @Override
    public void onError(Throwable e) {
        owner.dismissProgress();
        if (e instanceof TkRxException) {
            TkRxException rxException = (TkRxException) e;
            Toast.makeText(owner.activity, rxException.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNext(Object o) {
        // This is a raw Subscriber, so the item is cast here; a null status is ignored.
        ForumStatus forumStatus = (ForumStatus) o;
        if (forumStatus != null) {
            if (!forumStatus.isLogin()) {
                ForumLoginHelper loginHelper = new ForumLoginHelper(owner.activity);
                loginHelper.login(forumStatus, null);
            } else {
                // Forums that support conversations open a conversation; the others open a private
                // message, and both are addressed to owner.oneToOneUser.
                if (forumStatus.isSupportConversation()) {
                    CreateMessageActivity.startConversation(owner.activity, forumStatus.getId(), owner.oneToOneUser, null);
                } else {
                    CreateMessageActivity.startPrivateMessage(owner.activity, forumStatus.getId(), owner.oneToOneUser, null);
                }
            }
        }

    }
}
