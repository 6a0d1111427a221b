/*
 * An RxJava emitter action that reports one event with a parameter map. It drops entries with null
 * values and turns the rest into strings, in a map for the Flurry wrapper and a bundle for
 * Facebook app events. Up to 21 entries go to Answers, and it then emits an empty string and
 * completes.
 */
package com.syledor.tools.tracking;

import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

import rx.Emitter;
import rx.Observer;
import rx.functions.Action1;

class MapEventCall implements Action1{
    final TapatalkTracker tracker;
    final HashMap params;
    final String event;

    MapEventCall(TapatalkTracker tracker, HashMap params, String event) {
        this.tracker = tracker;
        this.params = params;
        this.event = event;
    }

    @Override
    public void call(Object _e) {
        Observer e = (Emitter) _e;
        HashMap<String, String> map = new HashMap<>();
        Bundle bundle = new Bundle();
        // Only non-null values are copied; a null params map throws here, outside any try, before
        // any backend is called.
        for (Object key : params.keySet()) {
            if (params.get(key) != null) {
                map.put(key.toString(), params.get(key).toString());
                bundle.putString(key.toString(), params.get(key).toString());
            }
        }
        String eventName = tracker.sanitizeEventName(this.event);
        try {
            AnalyticsLogger.logEvent(eventName, map);
        } catch (Exception e2) {
        }
        try {
            AppEventsLogger.newLogger(null).logEvent(eventName, bundle);
        } catch (Exception e1) {
        }
        try {
            CustomEvent customEvent = new CustomEvent(tracker.toSafeString(eventName));
            int i = 0;
            // At most 21 attributes are attached to one event.
            for (Map.Entry<String, String> f : map.entrySet()) {
                customEvent.putCustomAttribute(tracker.toSafeString(f.getKey()), tracker.toSafeString(f.getValue()));
                i++;
                // i is checked after each put, so the loop stops once i reaches 21; with 30
                // entries, 21 are attached, in the HashMap's iteration order.
                if (i > 20)
                    break;
            }
            Answers.getInstance().logCustom(customEvent);
        } catch (Exception ignore) {
        }
        e.onNext("");
        e.onCompleted();
    }
}
