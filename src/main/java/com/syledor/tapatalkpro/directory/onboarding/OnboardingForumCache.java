/*
 * Holds the forums picked during onboarding in one static list and mirrors that list to
 * CacheManager under a key derived from the context. parseForums adds forums from a JSON array and
 * saves the list. loadForums replaces the list with what the cache holds, and clearForums empties
 * both the list and the cache entry. Access goes through a single instance that the nested holder
 * class creates on first use.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.content.Context;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.CacheManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnboardingForumCache {
    /**
     * Static, so it is shared by every instance and outlives any one caller.
     */
    private static ArrayList<TapatalkForum> forums;

    static class SingletonHolder {
        static OnboardingForumCache INSTANCE = new OnboardingForumCache();
    }

    public static OnboardingForumCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    OnboardingForumCache() { }

    public ArrayList<TapatalkForum> parseForums(Context context, JSONArray forumArray) {
        if (forums == null)
            forums = new ArrayList<>();

        // A non-empty array adds to the existing list, so repeated calls accumulate. A null or
        // empty array clears the list instead. Entries that are not JSON objects are skipped.
        if (forumArray != null && forumArray.length() != 0) {
            for (int index = 0; index < forumArray.length(); ++index) {
                JSONObject jsonObj = forumArray.optJSONObject(index);
                if (jsonObj != null) {
                    TapatalkForum forum = TapatalkForum.getForum(jsonObj);
                    forums.add(forum);
                }
            }
        } else {
            forums.clear();
        }

        JSONObject itemResult = new JSONObject();
        try {
            itemResult.put("NumForum", forums.size());
        } catch (JSONException e) {
        }

        // With a null context the list is updated in memory but not saved.
        if (context != null) {
            CacheManager.save(CacheManager.getOnboardingForumsKey(context), forums);
        }

        // Returns a copy, so callers cannot change the shared list through the result.
        return new ArrayList<>(forums);
    }

    public void clearForums(Context context) {
        if (forums != null)
            forums.clear();
        CacheManager.remove(CacheManager.getOnboardingForumsKey(context));
    }

    public ArrayList<TapatalkForum> loadForums(Context context) {
        if (forums == null)
            forums = new ArrayList<>();

        forums.clear();
        String key = CacheManager.getOnboardingForumsKey(context);
        // With no cached entry, the shared list itself, now empty, is returned rather than a copy.
        if (!CacheManager.exists(key))
            return forums;

        Object forumsObj = CacheManager.read(key);
        // Only forum objects from the stored list are kept; any other entries are dropped.
        if (forumsObj != null && forumsObj instanceof ArrayList) {
            ArrayList<Object> cachedForums = (ArrayList<Object>) forumsObj;
            for (Object obj : cachedForums) {
                if (obj instanceof TapatalkForum) {
                    forums.add((TapatalkForum) obj);
                }
            }
            return new ArrayList<>(forums);
        }

        return forums;
    }


}
