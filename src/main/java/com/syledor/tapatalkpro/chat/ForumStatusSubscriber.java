/*
 * Receives forum statuses from an Rx stream and passes each non-null one to
 * ForumLoginHelper.handleStatus with the host activity. The host's progress indicator is dismissed
 * when the stream completes or fails.
 */
package com.syledor.tapatalkpro.chat;

import android.widget.Toast;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.ics.slidingMenu.login.ForumLoginHelper;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;

import rx.Subscriber;

class ForumStatusSubscriber extends Subscriber<Object> {
    final ChatRoomActivity host;

    ForumStatusSubscriber(ChatRoomActivity host) {
        this.host = host;
    }

    @Override
    public void onNext(Object o) {
        // Each emitted item must be a ForumStatus or null, or this cast throws.
        ForumStatus status = (ForumStatus) o;
        if (status != null) {
            // A null second argument is passed to handleStatus.
            new ForumLoginHelper(this.host.activity).handleStatus(status, null);
        }
    }

    @Override
    public void onCompleted() {
        // Dismisses the progress shown while the status was loading.
        this.host.dismissProgress();
    }

    @Override
    public void onError(Throwable e) {
        // Only TkRxException shows a toast. The progress is dismissed here, since onCompleted is
        // not called after an error.
        this.host.dismissProgress();
        if (e instanceof TkRxException) {
            Toast.makeText(this.host.activity, ((TkRxException) e).getMsg(), Toast.LENGTH_SHORT).show();
        }
    }
}
