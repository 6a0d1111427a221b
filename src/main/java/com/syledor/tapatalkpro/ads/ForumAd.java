/*
 * Holds a forum's ad placements and campaigns, parsed from a JSON config and stored through Java
 * serialization. parse reads four placement sections into lists of ForumAdItem, one per campaign
 * id, and a campaigns section into ForumAdCampaign objects, tagging each with the forum id. The
 * custom writeObject and readObject pair defines a field order that both must share.
 */
package com.syledor.tapatalkpro.ads;

import com.syledor.tools.json.JsonConfigReader;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumAd implements java.io.Serializable {

    /**
     * Must stay unchanged for previously stored instances to keep deserializing.
     */
    private static final long serialVersionUID = 8812098896928923449L;
    private int forumId;
    public ArrayList<ForumAdItem> mTopicListAds;
    public ArrayList<ForumAdItem> mBlogListAds;
    public ArrayList<ForumAdItem> mTopicDetailAds;
    public ArrayList<ForumAdItem> mBlogDetailAds;
    public ArrayList<ForumAdCampaign> mCampaignList;

    public static ForumAd parse(JSONObject jObject, int forumId) {
        // Null input gives null; otherwise every list is non-null, with a missing section giving
        // an empty list.
        if (jObject == null) return null;

        ForumAd forumAd = new ForumAd();
        forumAd.setForumId(forumId);
        JsonConfigReader configReader = new JsonConfigReader(jObject);

        // Ad List
        forumAd.mTopicListAds = parseAdItems(configReader.getJSONObject("topic_list"), forumId);
        forumAd.mBlogListAds = parseAdItems(configReader.getJSONObject("blog_list"), forumId);
        forumAd.mTopicDetailAds = parseAdItems(configReader.getJSONObject("topic_detail"), forumId);
        forumAd.mBlogDetailAds = parseAdItems(configReader.getJSONObject("blog_detail"), forumId);

        // Campaigns
        JSONObject jCampaignsObj = configReader.getJSONObject("campaigns");
        if (jCampaignsObj != null) {
            forumAd.mCampaignList = new ArrayList<>();
            // Campaign keys themselves are ignored; an entry whose value is not a JSON object gets
            // null from optJSONObject, parse then returns null, and the entry is skipped.
            for (Iterator<String> iterator = jCampaignsObj.keys(); iterator.hasNext(); ) {
                JSONObject jObj = jCampaignsObj.optJSONObject(iterator.next());
                ForumAdCampaign forumAdCampaign = ForumAdCampaign.parse(jObj, forumId);
                if (forumAdCampaign != null)
                    forumAd.mCampaignList.add(forumAdCampaign);
            }
        }
        else {
            forumAd.mCampaignList = new ArrayList<>();
        }

        return forumAd;
    }

    /**
     * Each key of the section is a location and its value is an array of campaign ids, e.g.
     * {"top":["7","9"]} gives two items with location "top" and ids "7" and "9". A key whose value
     * is not an array, or is an empty one, adds nothing.
     */
    private static ArrayList<ForumAdItem> parseAdItems(JSONObject object, int forumId) {
        if (object == null) return new ArrayList<>();

        ArrayList<ForumAdItem> res = new ArrayList<>(2);
        for (Iterator<String> iterator = object.keys(); iterator.hasNext(); ) {
            String location = iterator.next();
            JSONArray array = object.optJSONArray(location);
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    ForumAdItem item = new ForumAdItem();
                    item.setLocation(location);
                    // optString turns non-string elements into their string form.
                    item.setCampaignId(array.optString(i));
                    item.setForumId(forumId);
                    res.add(item);
                }
            }
        }

        return res;
    }


    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Fields must be read in exactly the order writeObject writes them: int first, then the
        // five lists. If reading fails partway, the error is passed on to the caller.
        forumId = stream.readInt();
        mTopicListAds = (ArrayList<ForumAdItem>)stream.readObject();
        mBlogListAds = (ArrayList<ForumAdItem>)stream.readObject();
        mTopicDetailAds = (ArrayList<ForumAdItem>)stream.readObject();
        mBlogDetailAds = (ArrayList<ForumAdItem>)stream.readObject();
        mCampaignList = (ArrayList<ForumAdCampaign>)stream.readObject();
    }

    /**
     * Writes in the order readObject expects; the lists are written as whole objects, so their
     * elements must be serializable too.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.writeInt(forumId);
        stream.writeObject(mTopicListAds);
        stream.writeObject(mBlogListAds);
        stream.writeObject(mTopicDetailAds);
        stream.writeObject(mBlogDetailAds);
        stream.writeObject(mCampaignList);
    }

    public int getForumId() {
        return forumId;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }
}
