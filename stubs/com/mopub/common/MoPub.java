// A stand-in for the MoPub SDK's entry point: only the personal information manager, which keeps
// the user's consent. Nothing is sent anywhere.
package com.mopub.common;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {

    private static final PersonalInfoManager personalInfoManager = new PersonalInfoManager();

    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
