// A stand-in for the Google consent SDK's ConsentInformation: keeps the user's consent status on
// the device, where the ad requests would read it. Nothing is sent anywhere.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One per process; the status is stored in its own preferences file.
 */
public class ConsentInformation {

    private static ConsentInformation instance;
    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("mobileads_consent", Context.MODE_PRIVATE);
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation(context);
        }
        return instance;
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString("consent_status", status.name()).apply();
    }
}
