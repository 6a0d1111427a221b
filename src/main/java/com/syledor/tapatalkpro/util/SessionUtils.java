package com.syledor.tapatalkpro.util;

import android.content.Context;

import com.syledor.tapatalkpro.bean.UserSession;

/**
 * Session helpers for requests that carry the signed-in account.
 */
public class SessionUtils {

    /**
     * Reads the session (account id, token, name, email) again from the stored preferences, so
     * that a request built next uses the latest values.
     */
    public static void refreshSession(Context context) {
        UserSession.getInstance().load();
    }
}
