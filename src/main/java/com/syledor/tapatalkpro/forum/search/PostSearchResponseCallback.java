package com.syledor.tapatalkpro.forum.search;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import java.util.HashMap;

import rx.Emitter;

/**
 * Passes one topic search response to the emitter, then completes. A null response emits nothing
 * and never completes the stream.
 */
/**
 * Hands the answer of a post search (search_post) to the emitter, then ends it.
 */
class PostSearchResponseCallback extends AbstractEngineCallback<HashMap> {

    final Emitter emitter;

    PostSearchResponseCallback(ForumSearchApi.TopicSearchAction searchAdvancedAction, Emitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onResponse(EngineResponse<HashMap> response) {

        if (response != null) {
            emitter.onNext(response.getResponse());
            emitter.onCompleted();
        }
    }

}
