package com.syledor.tapatalkpro.ads;

/**
 * One ad slot of a forum's ad configuration: the location it shows in and the campaign that
 * fills it.
 */
public class ForumAdItem implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private int forumId;
    private String location;
    private String campaignId;

    public int getForumId() {
        return forumId;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }
}
