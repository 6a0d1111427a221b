// A stand-in for the Google Mobile Ads SDK's PublisherAdRequest: the targeting sent with one DFP
// ad request.
package com.google.android.gms.ads.doubleclick;

import android.location.Location;
import android.os.Bundle;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Targeting of one DFP request: network extras by adapter, custom key/values, gender, birthday
 * and location.
 */
public final class PublisherAdRequest {

    /**
     * Only stored: this stub has no getters, unlike the SDK's request, which gives its targeting
     * back, such as getCustomTargeting().
     */
    private final Map<Class<?>, Bundle> networkExtras;
    private final Map<String, String> customTargeting;
    private final int gender;
    private final Date birthday;
    private final Location location;

    private PublisherAdRequest(Builder builder) {
        this.networkExtras = builder.networkExtras;
        this.customTargeting = builder.customTargeting;
        this.gender = builder.gender;
        this.birthday = builder.birthday;
        this.location = builder.location;
    }

    public static final class Builder {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        private final Map<String, String> customTargeting = new HashMap<>();
        private int gender;
        private Date birthday;
        private Location location;

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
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

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
