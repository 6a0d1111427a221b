/*
 * Describes one ad campaign of a forum, built from a JSON object by parse and stored through
 * custom Java serialization. JSON fields that are missing become empty strings. Two campaigns
 * count as equal when their forum id and campaign id match.
 */
package com.syledor.tapatalkpro.ads;

import com.syledor.tools.json.JsonConfigReader;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONObject;

@Deprecated
public class ForumAdCampaign implements java.io.Serializable {
    private static final long serialVersionUID = 8547815843921321559L;
    private int mForumId;
    private String mId;
    private String mBody;
    private String mType;
    private String mLocation;
    private String mSize;
    /**
     * Not written by writeObject, so a deserialized campaign always has 0 here; only
     * setLastFailedTime changes it in memory.
     */
    private long mLastFailedTime = 0;

    public static ForumAdCampaign parse(JSONObject jObject, int forumId) {
        if (jObject == null) return null;

        ForumAdCampaign campaign = new ForumAdCampaign();
        JsonConfigReader reader = new JsonConfigReader(jObject);
        campaign.mId = reader.getString("cid", "");
        campaign.mBody = reader.getString("body", "");
        campaign.mType = reader.getString("type", "");
        campaign.mLocation = reader.getString("location", "");
        campaign.mSize = reader.getString("size", "");
        campaign.mForumId = forumId;
        return campaign;
    }

    /**
     * Reads the five strings in the order writeObject writes them, then the forum id; both methods
     * must change together.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        mId = (String) stream.readObject();
        mBody = (String) stream.readObject();
        mType = (String) stream.readObject();
        mLocation = (String) stream.readObject();
        mSize = (String) stream.readObject();
        mForumId = stream.readInt();
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.writeObject(mId);
        stream.writeObject(mBody);
        stream.writeObject(mType);
        stream.writeObject(mLocation);
        stream.writeObject(mSize);
        stream.writeInt(mForumId);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ForumAdCampaign)) return false;

        // getId() is dereferenced, so a campaign whose id was set to null throws here; when the
        // ids differ, the result falls back to identity comparison.
        if (this.getForumId() == ((ForumAdCampaign)o).getForumId() && this.getId().equals(((ForumAdCampaign)o).getId())) {
            return true;
        }
        return super.equals(o);
    }

    /**
     * Body and type are null-safe and return empty strings; id, location and size are returned as
     * stored and can be null when set that way.
     */
    public String getBody() {
        return mBody == null ? "" : mBody;
    }

    public int getForumId() {
        return mForumId;
    }

    public String getId() {
        return mId;
    }

    public long getLastFailedTime() {
        return mLastFailedTime;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getSize() {
        return mSize;
    }

    public String getType() {
        return mType == null ? "" : mType;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    public void setForumId(int forumId) {
        this.mForumId = forumId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setLastFailedTime(long lastFailedTime) {
        this.mLastFailedTime = lastFailedTime;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    public void setSize(String size) {
        this.mSize = size;
    }

    public void setType(String type) {
        this.mType = type;
    }

    @Override
    public String toString() {
        // Joins type, id, location and body with " - "; null fields print as "null" because the
        // raw fields are used, not the getters.
        return mType + " - " + mId + " - " + mLocation + " - " + mBody;
    }
}
