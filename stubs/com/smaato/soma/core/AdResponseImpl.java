// A stand-in for the Smaato SDK's AdResponseImpl: the fields of one ad server answer.
package com.smaato.soma.core;

import com.smaato.soma.AdResponse;
import com.smaato.soma.AdType;

public class AdResponseImpl implements AdResponse {

    private final String sessionId;
    private final AdType adType;
    private final String clickUrl;
    private final String richMediaData;
    private final String redirectUrl;
    private final String sci;

    public AdResponseImpl(String sessionId, AdType adType, String clickUrl, String richMediaData,
                          String redirectUrl, String sci) {
        this.sessionId = sessionId;
        this.adType = adType;
        this.clickUrl = clickUrl;
        this.richMediaData = richMediaData;
        this.redirectUrl = redirectUrl;
        this.sci = sci;
    }

    public String getSessionId() {
        return sessionId;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    /** The markup of a rich media ad. */
    public String getRichMediaData() {
        return richMediaData;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getSci() {
        return sci;
    }
}
