// A stand-in for the MoPub SDK's PersonalInfoManager: whether the user consents to personal data
// being used for ads, kept in memory.
package com.mopub.common.privacy;

import android.util.Log;

public class PersonalInfoManager {

    private boolean consent;

    public void grantConsent() {
        consent = true;
        Log.d("MoPub", "consent granted");
    }

    public void revokeConsent() {
        consent = false;
        Log.d("MoPub", "consent revoked");
    }
}
