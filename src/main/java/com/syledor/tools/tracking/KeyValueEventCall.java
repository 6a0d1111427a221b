/*
 * An RxJava emitter action that reports one event carrying a single key/value attribute: through
 * the Flurry wrapper as a map, to Facebook app events as a bundle, and to Answers with key and
 * value cut to 100 characters. It then emits an empty string and completes.
 */
package com.syledor.tools.tracking;

import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;

import rx.Emitter;
import rx.Observer;
import rx.functions.Action1;

class KeyValueEventCall implements Action1{
    final TapatalkTracker tracker;
    final String event;
    final String key;
    final Object value;

    KeyValueEventCall(TapatalkTracker tracker, String event, String key, Object value) {
        this.tracker = tracker;
        this.event=event;
        this.key=key;
        this.value=value;
    }

    @Override
    public void call(Object _e) {
        Observer e = (Emitter) _e;
        String eventName = tracker.sanitizeEventName(this.event);
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put(key, value.toString());
            AnalyticsLogger.logEvent(eventName, map);
        } catch (Exception e2) {

        }
        // Building the bundle is outside any try, so it runs on every call; sendKeyValue only
        // creates this action when key and value are non-null.
        Bundle bundle = new Bundle();
        bundle.putString(key, value.toString());
        try {
            AppEventsLogger.newLogger(null).logEvent(eventName, bundle);
        } catch (Exception e1) {

        }
        try {
            Answers.getInstance().logCustom(new CustomEvent(tracker.toSafeString(eventName))
                    .putCustomAttribute(tracker.toSafeString(key), tracker.toSafeString(value)));
        } catch (Exception ignore) {
        }
        e.onNext("");
        e.onCompleted();
    }
}
