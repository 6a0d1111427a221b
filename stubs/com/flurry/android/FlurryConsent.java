// A stand-in for the Flurry analytics SDK's FlurryConsent: the user's consent as given.
package com.flurry.android;

import java.util.Map;

public class FlurryConsent {
    private final boolean gdprScope;
    private final Map<String, String> consentStrings;

    public FlurryConsent(boolean gdprScope, Map<String, String> consentStrings) {
        this.gdprScope = gdprScope;
        this.consentStrings = consentStrings;
    }

    public boolean isGdprScope() {
        return gdprScope;
    }

    public Map<String, String> getConsentStrings() {
        return consentStrings;
    }
}
