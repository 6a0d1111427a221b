/*
 * Wraps three forum engine calls as cold Observables: mark a conversation unread, fetch a
 * conversation, and fetch quote text. Each subscription builds a fresh TapatalkEngine bound to a
 * callback that forwards the result to that subscriber. The call runs on the io scheduler and
 * results are delivered on the Android main thread. The forum status and application context set
 * in the constructor are shared by all three calls.
 */
package com.syledor.tapatalkpro.account;

import android.content.Context;

import com.syledor.tapatalkpro.bean.Conversation;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConversationRepository {
    private Context context;
    private ForumStatus forumStatus;

    public ConversationRepository(Context context, ForumStatus forumStatus) {
        // Storing the application context means the repository does not keep the caller's Activity
        // alive across the asynchronous calls.
        this.context = context.getApplicationContext();
        this.forumStatus = forumStatus;
    }

    /**
     * mark conversation unread
     */
    public Observable<Boolean> markConversationUnread(final String conversationId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                ArrayList<String> params = new ArrayList<>();
                params.add(conversationId);
                // Nothing runs until subscription, and each subscriber triggers its own request
                // whose single parameter is the conversation id.
                TapatalkEngine engine = new TapatalkEngine(new MarkConversationUnreadCallback(this, subscriber),
                        forumStatus, context, null);
                engine.call("mark_conversation_unread", params);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Get conversation
     *
     * @param conversationId conversation id
     */
    public Observable<Conversation> getConversation(final String conversationId, final int startId, final int endId) {
        return Observable.create(new Observable.OnSubscribe<Conversation>() {
            @Override
            public void call(Subscriber<? super Conversation> subscriber) {
                // Only this method checks forumStatus; when it is null the stream fails with
                // IllegalStateException before any engine is created.
                if (forumStatus == null) {
                    subscriber.onError(new IllegalStateException("No forum status"));
                    return;
                }
                TapatalkEngine engine = new TapatalkEngine(new ConversationCallback(this, subscriber),
                        forumStatus, context, null);
                // Parameters are positional: id, first index, last index, then true only when the
                // forum supports BBCode, so ("42", 0, 19) becomes ["42", 0, 19] or ["42", 0, 19,
                // true].
                ArrayList<Object> params = new ArrayList<>();
                params.add(conversationId);
                params.add(startId);
                params.add(endId);
                if (forumStatus.isSupportBBCode()) {
                    params.add(true);
                }
                engine.call("get_conversation", params);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Get quote conversation
     */
    public Observable<String> getQuoteConversation(final String conversationId, final String quoteMessageId) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // The order is conversation id, then quoted message id; QuoteConversationCallback
                // emits the returned text_body.
                ArrayList<String> params = new ArrayList<>();
                params.add(conversationId);
                params.add(quoteMessageId);
                TapatalkEngine engine = new TapatalkEngine(new QuoteConversationCallback(this, subscriber),
                        forumStatus, context, null);
                engine.call("get_quote_conversation", params);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
