/*
 * Adapts the moderation API's thread callback to an Rx emitter. A returned topic emits its prefix
 * and then completes. A missing topic or a result error ends the stream with a TkRxException
 * carrying an empty message.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import com.syledor.tapatalkpro.b.rxengine.PostModerationApi;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;

import rx.Emitter;

class PrefixFetchListener implements PostModerationApi.ThreadResultListener {
    final Emitter emitter;
    PrefixFetchListener(PrefixFetchCall call,Emitter emitter){
        this.emitter=emitter;
    }
    @Override
    public void onTopicResult(Topic topic, String error) {
        if (topic != null) {
            this.emitter.onNext(topic.getPrefix());
            this.emitter.onCompleted();
        } else {
            this.emitter.onError(new TkRxException(""));
        }
    }

    @Override
    public void onResultError(boolean result, String resultText, String errorMessage) {
        // Subscribers get the same empty-message exception here as for a null topic, so resultText
        // and errorMessage never reach them.
        this.emitter.onError(new TkRxException(""));
    }
}
