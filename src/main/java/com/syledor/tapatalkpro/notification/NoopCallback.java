package com.syledor.tapatalkpro.notification;

import com.syledor.tapatalkpro.follow.FollowRequester;

/**
 * Follow callback that ignores the result; the handler argument is not kept.
 */
class NoopCallback implements FollowRequester.FollowResultCallback {
    NoopCallback(final NotificationHandler handler) {
    }

    @Override
    public void onResult(boolean success, String errormsg) {
    }
}
