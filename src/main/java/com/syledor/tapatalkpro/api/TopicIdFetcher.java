/*
 * Wraps the get_id_by_url engine call in an Observable. Each subscription builds a
 * ForumResponseHandler around its emitter and a new TapatalkEngine, so nothing is sent before
 * subscribing and each subscriber triggers its own call. TopicIdResult carries the index, subforum
 * and topic.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class TopicIdFetcher {
    private ForumStatus forumStatus;
    Context context;

    public TopicIdFetcher(Context context, ForumStatus forumStatus) {
        this.context = context.getApplicationContext();
        // Falls back to the given context when no application context is returned.
        if (this.context == null)this.context = context;
        this.forumStatus = forumStatus;
    }

    public Observable<TopicIdResult> getIdByUrl(String url) {
        final ArrayList<Object> urlParams = new ArrayList<>();
        urlParams.add(url);
        // BUFFER keeps emitted values until the subscriber requests them.
        return Observable.create(new Action1<Emitter<TopicIdResult>>() {
            @Override
            public void call(Emitter<TopicIdResult> emitter) {
                ForumResponseHandler handler = new ForumResponseHandler(context, emitter);
                TapatalkEngine engine = new TapatalkEngine(handler, forumStatus, context, null);
                engine.execute("get_id_by_url", urlParams);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    public static class TopicIdResult {
        /**
         * The index is -1 until set. The subforum and topic getters below never return null: each
         * returns a new empty object while its field is unset, so changes made to that object are
         * not kept.
         */
        int index = -1;
        public int getIndex() {
            return index;
        }

        Subforum subforum;

        public Subforum getSubforum() {
            return subforum == null? new Subforum() : subforum;
        }

        Topic topic;
        public Topic getTopic() {
            return topic == null? new Topic() : topic;
        }
    }

}
