// A stand-in for the Flurry analytics SDK's FlurryAgent: nothing is sent anywhere; events are
// written to the log so a run shows what would have been reported.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            Log.d(TAG, "init, log enabled " + logEnabled);
        }
    }

    public static void logEvent(String event) {
        Log.d(TAG, event);
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.d(TAG, event + " " + params);
    }

    public static void setUserId(String userId) {
        Log.d(TAG, "user " + userId);
    }

    public static void setGender(byte gender) {
        Log.d(TAG, "gender " + gender);
    }

    public static void setAge(int age) {
        Log.d(TAG, "age " + age);
    }

    public static void updateFlurryConsent(FlurryConsent consent) {
        Log.d(TAG, "consent " + consent.isGdprScope());
    }
}
