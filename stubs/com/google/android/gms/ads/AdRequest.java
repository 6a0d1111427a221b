// A stand-in for the Google Mobile Ads SDK's AdRequest: the targeting sent with one ad request.
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.Date;

/**
 * Targeting of one request: network extras, gender, birthday and location.
 */
public class AdRequest {

    /** The ad server answered, but had no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Bundle networkExtras;
    private final int gender;
    private final Date birthday;
    private final Location location;

    private AdRequest(Builder builder) {
        this.networkExtras = builder.networkExtras;
        this.gender = builder.gender;
        this.birthday = builder.birthday;
        this.location = builder.location;
    }

    public static final class Builder {
        private final Bundle networkExtras = new Bundle();
        private int gender;
        private Date birthday;
        private Location location;

        public Builder addNetworkExtras(AdMobExtras extras) {
            networkExtras.putAll(extras.getExtras());
            return this;
        }

        /** 0 unknown, 1 male, 2 female. */
        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
