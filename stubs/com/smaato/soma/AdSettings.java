// A stand-in for the Smaato SDK's AdSettings: the publisher and ad space a banner asks ads for.
package com.smaato.soma;

public class AdSettings {

    private long publisherId;
    private long adspaceId;

    public long getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public long getAdspaceId() {
        return adspaceId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }
}
