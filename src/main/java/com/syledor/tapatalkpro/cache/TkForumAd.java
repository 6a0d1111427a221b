package com.syledor.tapatalkpro.cache;

import com.google.android.gms.ads.AdSize;

import java.io.Serializable;

/**
 * Entity mapped to table "TK_FORUM_AD": one ad slot of a forum. type names the ad network, body its
 * unit id, place and location where it shows, frequency how many items go between two ads and
 * size ("small" or not) how big it is drawn.
 */
public class TkForumAd implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long forumId;
    private String type;
    private String body;
    private String location;
    private String place;
    private Integer campaignId;
    private Integer frequency;
    private String size;

    public TkForumAd() {
    }

    public TkForumAd(Long id, Long forumId, String type, String body, String location, String place, Integer campaignId, Integer frequency, String size) {
        this.id = id;
        this.forumId = forumId;
        this.type = type;
        this.body = body;
        this.location = location;
        this.place = place;
        this.campaignId = campaignId;
        this.frequency = frequency;
        this.size = size;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getForumId() {
        return forumId;
    }

    public void setForumId(Long forumId) {
        this.forumId = forumId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public Integer getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(Integer campaignId) {
        this.campaignId = campaignId;
    }

    public Integer getFrequency() {
        return frequency;
    }

    public void setFrequency(Integer frequency) {
        this.frequency = frequency;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * The banner size of a dfp or admob ad: "small" is 300x100, any other size 300x250, the two
     * sizes the ad server is asked for.
     */
    public AdSize newAdSize() {
        return "small".equals(size) ? new AdSize(300, 100) : AdSize.MEDIUM_RECTANGLE;
    }

}
