/*
 * Turns an engine response into a single boolean Rx result. A failed response, or a false "result"
 * flag, reaches the subscriber through onError as a TkRxException. Only a true flag emits true and
 * then completes.
 */
package com.syledor.tapatalkpro.account;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.json.MapConfigReader;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;

class BooleanResultCallback extends AbstractEngineCallback<HashMap> {

    final Subscriber subscriber;

    BooleanResultCallback(Observable.OnSubscribe onSubscribe, Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onResponse(EngineResponse<HashMap> response) {
        if (!response.isSuccess()) {
            subscriber.onError(new TkRxException(response));
            return;
        }
        MapConfigReader t = new MapConfigReader(response.getResponse());
        boolean result = t.getBoolean("result", MapConfigReader.defaultBoolean);
        if (result) {
            subscriber.onNext(true);
            subscriber.onCompleted();
        } else {
            // The exception message is the server's result_text, or an empty string when that key
            // is absent.
            subscriber.onError(new TkRxException(t.getString("result_text", "")));
        }
    }
}
