package com.syledor.tapatalkpro.bean;

/**
 * What an image upload returns: the url of the full image, the url of its thumbnail and the
 * adult-content score given to the image.
 */
public class UploadInfo {

    private String url;
    private String thumbUrl;
    private Integer adultScore;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The url of the full image; same as getUrl. */
    public String getFullUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public Integer getAdultScore() {
        return adultScore;
    }

    public void setAdultScore(Integer adultScore) {
        this.adultScore = adultScore;
    }
}
