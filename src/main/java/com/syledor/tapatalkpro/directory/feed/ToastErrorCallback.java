/*
 * Reports a failed follow request by showing the returned message as a short toast; a successful
 * result shows nothing.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.widget.Toast;

import com.syledor.tapatalkpro.follow.FollowRequester;

class ToastErrorCallback implements FollowRequester.FollowResultCallback {
    final FeedItemActions owner;

    ToastErrorCallback(FeedItemActions owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean flag, String result) {
        if (!flag) {
            Toast.makeText(owner.activity, result, Toast.LENGTH_SHORT).show();
        }
    }
}
