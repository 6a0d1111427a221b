// A stand-in for the Google consent SDK's ConsentStatus: the user's choice for ad personalisation.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
