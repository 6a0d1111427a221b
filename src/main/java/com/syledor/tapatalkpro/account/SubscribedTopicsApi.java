/*
 * Fetches the user's subscribed topics in two stages. The first observable issues
 * get_subscribed_topic through a TapatalkEngine and passes the raw EngineResponse on. A flatMap
 * then parses it with ForumStatusParser into a SubscribedTopicsResult. Engine failures are not
 * errors in the stream: they arrive as a result with success false, plus the reason code and
 * message.
 */
package com.syledor.tapatalkpro.account;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.parser.ForumStatusParser;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.xml.TopicFeedState;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SubscribedTopicsApi extends ForumAccountInfo {

    /**
     * The activity serves as the session context handed to the engine.
     */
    public SubscribedTopicsApi(BaseActivity activity, ForumStatus forumStatus) {
        this.forumStatus = forumStatus;
        this.session = activity;
    }

    public Observable<SubscribedTopicsResult> getSubscribedTopics(final int start, final int size) {
        return Observable.create(new Action1<Emitter<EngineResponse>>() {
            @Override
            public void call(final Emitter<EngineResponse> emitter) {
                // Each subscription sends a new request, and BUFFER holds the single response
                // until downstream requests it.
                TapatalkEngine engine = new TapatalkEngine(new AbstractEngineCallback() {
                    @Override
                    public void onResponse(EngineResponse engineResponse) {
                        emitter.onNext(engineResponse);
                        emitter.onCompleted();
                    }
                }, forumStatus, session, null);
                ArrayList<Object> args = new ArrayList<>();
                // Paging bounds are sent only when the forum reports isSubscribeLoad; otherwise
                // the call has no arguments and start and size are ignored.
                if (forumStatus.isSubscribeLoad()) {
                    args.add(start);
                    args.add(size);
                }
                engine.call("get_subscribed_topic", args);
            }
        }, Emitter.BackpressureMode.BUFFER).flatMap(new Func1<EngineResponse, Observable<SubscribedTopicsResult>>() {
            @Override
            public Observable<SubscribedTopicsResult> call(final EngineResponse engineResponse) {
                // Parsing runs on Schedulers.io, so the result may be delivered on a different
                // thread from the one that received the engine response.
                return Observable.create((Action1<Emitter<SubscribedTopicsResult>>) emitter -> {
                    SubscribedTopicsResult result = new SubscribedTopicsResult();
                    if (engineResponse.isSuccess()) {
                        result.success = true;
                        ForumStatusParser forumStatusParser = new ForumStatusParser(forumStatus);
                        TopicFeedState feedState = forumStatusParser.parse(engineResponse.getResponse());
                        result.topics = feedState.getTopics();
                        // count takes the feed's position value, not the size of the topics list.
                        result.count = feedState.getPosition();
                        result.cursor = feedState.getPageToken();
                    } else {
                        result.success = false;
                        result.code = engineResponse.getResultReason();
                        result.errorMessage = engineResponse.getErrorMessage();
                    }
                    emitter.onNext(result);
                    emitter.onCompleted();
                }, Emitter.BackpressureMode.BUFFER).subscribeOn(Schedulers.io());
            }
        });
    }

    /**
     * Shared result type for topic lists; topics, count and cursor are left unset on failure.
     */
    public static class SubscribedTopicsResult extends ForumAccountInfo.RequestResult {
        public List<Topic> topics;
        public int count;
        public String cursor;
    }
}
