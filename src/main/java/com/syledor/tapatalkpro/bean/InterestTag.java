package com.syledor.tapatalkpro.bean;

import android.content.Context;

import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An interest tag (category) a user can follow; tags are equal when their tag names are equal,
 * ignoring case.
 */
public class InterestTag extends ForumListItem {

    private static final long serialVersionUID = 1L;

    private int id;
    private String tag = "";
    private String tagDisplay = "";
    private String imgUrl = "";
    private boolean isShowInFeed = true;
    private long listOrder;
    private ArrayList<InterestTag> childTags = new ArrayList<>();
    public boolean isSubscribed;

    public InterestTag() {
    }

    public InterestTag(String tag) {
        this.tag = tag;
        this.tagDisplay = tag;
    }

    /**
     * A tag known only by its name; the display name is the name itself.
     */
    public static InterestTag getTag(String tag) {
        return new InterestTag(tag);
    }

    /**
     * Looks the name up among the tags saved on this device, so a known tag keeps its id, display
     * name and image; an unknown name gives a plain tag.
     */
    public static InterestTag getTag(Context context, String tag) {
        InterestTag saved = InterestTagHelper.findTag(context, tag);
        return saved != null ? saved : new InterestTag(tag);
    }

    /**
     * Reads a tag object of the directory API: "id", "tag" (or "name"), "tag_display" (or
     * "display_name"), "img_url" (or "image") and child tags under "child". Null gives null.
     */
    public static InterestTag getTag(JSONObject object) {
        if (object == null) {
            return null;
        }
        JsonConfigReader reader = new JsonConfigReader(object);
        InterestTag interestTag = new InterestTag();
        interestTag.id = reader.getInt("id", 0);
        interestTag.tag = reader.getString("tag", reader.getString("name", ""));
        interestTag.tagDisplay = reader.getString("tag_display", reader.getString("display_name", interestTag.tag));
        if (StringUtils.isEmpty(interestTag.tagDisplay)) {
            interestTag.tagDisplay = interestTag.tag;
        }
        interestTag.imgUrl = reader.getString("img_url", reader.getString("image", ""));
        interestTag.isSubscribed = reader.getBoolean("is_subscribed", false);
        JSONArray children = reader.getJSONArray("child", JsonConfigReader.defaultArray);
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                InterestTag child = getTag(children.optJSONObject(i));
                if (child != null) {
                    interestTag.childTags.add(child);
                }
            }
        }
        return interestTag;
    }

    public int getId() {
        return id;
    }

    public String getTag() {
        return tag == null ? "" : tag;
    }

    public String getTagDisplay() {
        return StringUtils.isEmpty(tagDisplay) ? getTag() : tagDisplay;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isShowInFeed() {
        return isShowInFeed;
    }

    public void setIsShowInFeed(boolean isShowInFeed) {
        this.isShowInFeed = isShowInFeed;
    }

    public ArrayList<InterestTag> getChildTags() {
        return childTags;
    }

    @Override
    public long getListOrder() {
        return listOrder;
    }

    @Override
    public void setListOrder(long listOrder) {
        this.listOrder = listOrder;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InterestTag && getTag().equalsIgnoreCase(((InterestTag) o).getTag());
    }

    @Override
    public int hashCode() {
        return getTag().toLowerCase().hashCode();
    }

    /**
     * Carries a list of tags through an Intent extra.
     */
    public static class Wrapper implements Serializable {

        private static final long serialVersionUID = 1L;
        private ArrayList<InterestTag> items;

        public Wrapper(ArrayList<InterestTag> items) {
            this.items = items;
        }

        public ArrayList<InterestTag> getItems() {
            return items;
        }
    }
}
