package com.syledor.tapatalkpro.bean;

import android.content.Context;

import com.syledor.tapatalkpro.directory.onboarding.OnboardingPrefs;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The interest tags the user follows, kept on the device as a JSON list in the preferences.
 */
public class InterestTagHelper {

    private static final String KEY_TAGS = "local_interest_tags";

    /**
     * The saved tags in their saved order; before any are saved, the tags picked in onboarding; an
     * empty list when there are none.
     */
    public static ArrayList<InterestTag> getLocalTags(Context context) {
        ArrayList<InterestTag> tags = new ArrayList<>();
        if (!PreferenceUtil.getPreferences(context).contains(KEY_TAGS)) {
            for (String name : StringUtils.splitToList(OnboardingPrefs.getSelectedTags())) {
                tags.add(new InterestTag(name));
            }
            return tags;
        }
        try {
            JSONArray array = new JSONArray(PreferenceUtil.getPreferences(context).getString(KEY_TAGS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                InterestTag tag = InterestTag.getTag(array.optJSONObject(i));
                if (tag != null) tags.add(tag);
            }
        } catch (JSONException ignored) {
        }
        return tags;
    }

    public static ArrayList<InterestTag> getInterestTags(Context context) {
        return getLocalTags(context);
    }

    /** Replaces the saved tags. */
    public static void saveTags(Context context, ArrayList<InterestTag> tags) {
        JSONArray array = new JSONArray();
        for (InterestTag tag : tags) {
            if (tag == null) continue;
            try {
                JSONObject object = new JSONObject();
                object.put("id", tag.getId());
                object.put("tag", tag.getTag());
                object.put("tag_display", tag.getTagDisplay());
                object.put("img_url", tag.getImgUrl());
                object.put("is_subscribed", tag.isSubscribed);
                array.put(object);
            } catch (JSONException ignored) {
            }
        }
        PreferenceUtil.getPreferences(context).edit().putString(KEY_TAGS, array.toString()).apply();
    }

    /** The saved tag of that name (any case), or null. */
    public static InterestTag findTag(Context context, String name) {
        for (InterestTag tag : getLocalTags(context)) {
            if (tag.getTag() != null && tag.getTag().equalsIgnoreCase(name)) return tag;
        }
        return null;
    }

    /** Drops the saved tag of that name (any case). */
    public static void removeTag(Context context, String name) {
        ArrayList<InterestTag> tags = getLocalTags(context);
        for (int i = tags.size() - 1; i >= 0; i--) {
            if (tags.get(i).getTag() != null && tags.get(i).getTag().equalsIgnoreCase(name)) tags.remove(i);
        }
        saveTags(context, tags);
    }

    public static void deleteTagByName(Context context, String name) {
        removeTag(context, name);
    }

    public static void deleteTag(Context context, InterestTag tag) {
        removeTag(context, tag.getTag());
    }
}
