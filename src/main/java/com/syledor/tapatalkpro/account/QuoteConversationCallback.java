/*
 * Turns a get_quote_conversation engine response into a single string emission. A failure becomes
 * onError with a TkRxException. On success, the text_body value (or "" when absent) is emitted and
 * the stream completes.
 */
package com.syledor.tapatalkpro.account;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;

class QuoteConversationCallback extends AbstractEngineCallback<HashMap> {
    final Subscriber subscriber;

    @Override
    public void onResponse(EngineResponse<HashMap> response) {
        // Returning after onError skips the success path, so only one terminal event is sent.
        if (!response.isSuccess()) {
            subscriber.onError(new TkRxException(response));
            return;
        }

        HashMap map = response.getResponse();
        MapConfigReader reader = new MapConfigReader(map);
        String quote = reader.getString("text_body", "");
        subscriber.onNext(quote);
        subscriber.onCompleted();
    }

    QuoteConversationCallback(Observable.OnSubscribe onSubscribe, Subscriber subscriber) {
        this.subscriber = subscriber;
    }
}
