/*
 * Converts an engine response into a ConversationResult, emits it and completes, never calling
 * onError. Success follows the server's "result" flag. The message comes from result_text, or from
 * the response's error message when the call itself failed.
 */
package com.syledor.tapatalkpro.account;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import java.util.HashMap;

import rx.Subscriber;

import app.shared.common.util.StringHelper;
import com.syledor.tools.json.MapConfigReader;

class MarkUnreadCallback extends AbstractEngineCallback {
    final Subscriber subscriber;

    @Override
    public void onResponse(EngineResponse response) {
        ConversationApi.ConversationResult result = new ConversationApi.ConversationResult();
        String resultText;
        if (response.isSuccess()) {
            HashMap map = (HashMap) response.getResponse();
            MapConfigReader reader = new MapConfigReader(map);
            // A missing or unreadable result key falls back to false, so the call then counts as
            // failed.
            boolean success = StringHelper.getBoolean(false, reader, "result");
            if (success) {
                result.success = true;
                reader.getString("conv_id", "");
            } else {
                result.success = false;
            }
            resultText = reader.getString("result_text", "");
        } else {
            result.success = false;
            // Failure is reported only through the emitted result, so subscribers must check
            // result.success rather than expect onError.
            resultText = response.getErrorMessage();
        }
        result.resultText = resultText;
        subscriber.onNext(result);
        subscriber.onCompleted();
    }

    MarkUnreadCallback(Object owner, Subscriber subscriber) {
        this.subscriber = subscriber;
    }
}
