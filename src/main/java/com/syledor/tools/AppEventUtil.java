package com.syledor.tools;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

/**
 * App events of the account flow, reported to the app-event log like the tracker's events.
 */
public class AppEventUtil {

    /** A sign-in with user name or email and password has started. */
    public static void onLoginStart(Context context) {
        AppEventsLogger.newLogger(context).logEvent("LoginStart");
    }
}
