package com.syledor.tapatalkpro.action.forum;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.parser.ForumStatusParser;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

/**
 * Reads what a subforum allows a new topic: asks get_topic for the first page and emits the
 * response, whose parsed TopicFeedState carries can_post, can_upload, can_create_poll,
 * require_prefix and the prefixes.
 */
public class PrefixAction {

    private Context context;
    private ForumStatus forumStatus;

    public PrefixAction(Context context, ForumStatus forumStatus) {
        this.context = context;
        this.forumStatus = forumStatus;
    }

    /**
     * Emits the engine response once, failures included, then completes.
     */
    public Observable<EngineResponse> getPrefixes(final String forumId) {
        return Observable.create(new Action1<Emitter<EngineResponse>>() {
            @Override
            public void call(final Emitter<EngineResponse> emitter) {
                TapatalkEngine engine = new TapatalkEngine(new AbstractEngineCallback() {
                    @Override
                    public void onResponse(EngineResponse engineResponse) {
                        emitter.onNext(engineResponse);
                        emitter.onCompleted();
                    }
                }, forumStatus, context, new ForumStatusParser(forumStatus));
                ArrayList<Object> params = new ArrayList<>();
                params.add(forumId);
                params.add(0);
                params.add(0);
                engine.call("get_topic", params);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }
}
