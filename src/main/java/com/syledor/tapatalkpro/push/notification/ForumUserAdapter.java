package com.syledor.tapatalkpro.push.notification;

import com.syledor.tapatalkpro.api.ForumLoader;
import com.syledor.tapatalkpro.bean.TapatalkForum;

/**
 * Receives the forum of a push that was not stored locally and goes on with the push. When no
 * forum comes back the push is dropped.
 */
class ForumUserAdapter implements ForumLoader.ForumCallback {
    private final PushNotificationHandler handler;

    ForumUserAdapter(PushNotificationHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onForumLoaded(TapatalkForum forum) {
        if (forum == null) {
            return;
        }
        handler.forum = forum;
        handler.handlePush();
    }
}
