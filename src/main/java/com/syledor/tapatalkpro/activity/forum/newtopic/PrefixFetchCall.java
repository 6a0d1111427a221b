/*
 * Rx emitter body: each subscription asks the moderation API for the topic held by
 * PrefixFetchFactory. PrefixFetchListener then turns the thread result into the topic's prefix or
 * an error.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import com.syledor.tapatalkpro.b.rxengine.PostModerationApi;

import rx.Emitter;
import rx.functions.Action1;

class PrefixFetchCall implements Action1 {

    final PrefixFetchFactory holder;
    PrefixFetchCall(PrefixFetchFactory holder){
        this.holder=holder;
    }
    @Override
    public void call(Object o) {
        Emitter emitter= (Emitter) o;
        PostModerationApi postModerationApi = new PostModerationApi(holder.activity.getStatus(), holder.activity);
        postModerationApi.getThreadByUnreadWithListener(holder.topicId, 10, new PrefixFetchListener(this,emitter));
    }
}
