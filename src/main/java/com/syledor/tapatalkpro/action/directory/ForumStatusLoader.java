/*
 * Fetches a forum's status as the source of the ForumTopicSearch chain, with both timeouts set to
 * 10. If the owner is already cancelled it ends with an error instead of fetching. Otherwise
 * StatusCallback emits the status, or null on failure, and completes.
 */
package com.syledor.tapatalkpro.action.directory;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import rx.Emitter;
import rx.functions.Action1;

class ForumStatusLoader implements Action1<rx.Emitter<ForumStatus>> {
    final ForumTopicSearch owner;

    @Override
    public void call(Emitter<ForumStatus> emitter) {
        com.syledor.tapatalkpro.api.ForumEngineTask forumEngineTask
                = new com.syledor.tapatalkpro.api.ForumEngineTask(owner.appContext,
                owner.forum, TapatalkEngine.CallMethod.SNC);
        forumEngineTask.setTimeouts(10, 10);
        if (owner.cancelled)
            emitter.onError(null);
        else
            forumEngineTask
                    .fetchForumStatus(false,
                            new StatusCallback(this, emitter));
    }

    ForumStatusLoader(ForumTopicSearch owner) {
        this.owner = owner;
    }
}
