/*
 * An RxJava emitter action that reports one named event, with no attributes, to Flurry, Facebook
 * app events and Crashlytics Answers, then emits one empty string and completes.
 */
package com.syledor.tools.tracking;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;

import rx.Emitter;
import rx.Observer;
import rx.functions.Action1;

class BasicEventCall implements Action1{
    final TapatalkTracker tracker;
    final String event;

    BasicEventCall(TapatalkTracker tracker, String event) {
        this.tracker = tracker;
        this.event = event;
    }

    @Override
    public void call(Object _e) {
        Observer e = (Emitter) _e;
        String eventName = tracker.sanitizeEventName(this.event);
        // Each backend call sits in its own try, so a failure in one does not stop the others or
        // the completion signal.
        try {
            FlurryAgent.logEvent(eventName);
        } catch (Exception e2) {
        }
        try {
            AppEventsLogger.newLogger(null).logEvent(eventName);
        } catch (Exception e1) {
        }
        try {
            Answers.getInstance().logCustom(new CustomEvent(tracker.toSafeString(eventName)));
        } catch (Exception ignore) {
        }
        e.onNext("");
        e.onCompleted();
    }
};
