package com.syledor.tapatalkpro.notification;

import com.syledor.tapatalkpro.follow.FollowRequester;

/**
 * Follow callback that ignores the result; the tag argument is not kept.
 */
class NoopCallback implements FollowRequester.FollowResultCallback {
    NoopCallback(final NotificationHandler.Tag tag) {
    }

    @Override
    public void onResult(boolean success, String errormsg) {
    }
}
