/*
 * Loads onboarding interest tags from one endpoint and delivers them through a callback, keeping a
 * process-wide copy for loads made without a cache key. loadTags stores the callback and the cache
 * flag on the instance, and handleTagsResponse reads them when the response arrives, so a later
 * loadTags on the same instance changes how an earlier response is delivered.
 */
package com.syledor.tapatalkpro.b.account;

import android.content.Context;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterestTagLoader {
    /**
     * Static, so shared by every loader; only loads with an empty cacheKey fill it.
     */
    private static ArrayList<InterestTag> cachedTags;
    private Context context;
    private TagsCallback callback;
    private boolean useCache = false;

    public InterestTagLoader(Context context) {
        this.context = context;
    }

    public interface TagsCallback {
        void onTagsLoaded(ArrayList<InterestTag> tags);
    }

    public void loadTags(String cacheKey, TagsCallback callback) {
        this.callback = callback;
        this.useCache = StringUtils.isEmpty(cacheKey);
        // The cached list is copied out so changes by the receiver do not reach the cache; with a
        // null callback this shortcut is skipped and the request is still sent.
        if (this.useCache && !StringUtils.isEmpty(cachedTags)) {
            if (this.callback != null) {
                this.callback.onTagsLoaded(new ArrayList<>(cachedTags));
                return;
            }
        }
        // Without a context the request goes to an empty url.
        String url = this.context == null ? "" : BaseUrls.buildUrlBasic(this.context, "https://sso.service.example/api/v2/onboarding/tags");
        final NetworkClient client = new NetworkClient(this.context);
        client.get(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                handleTagsResponse(o);
            }
        });
    }

    private void handleTagsResponse(Object o) {
        ApiResponse response = ApiResponse.parse(o);
        // A missing response and a missing or empty tags array both deliver null rather than an
        // empty list.
        if (response == null) {
            if (this.callback != null) {
                this.callback.onTagsLoaded(null);
            }
            return;
        }

        JSONObject data = response.getDataObject();
        JSONArray array = data == null ? null : data.optJSONArray("tags");

        if (array != null && array.length() != 0) {
            ArrayList<InterestTag> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                InterestTag tag = InterestTag.getTag(object);
                list.add(tag);
            }
            if (this.useCache) {
                // Stored as a copy, so the list handed to the callback can be changed without
                // affecting the cache.
                cachedTags = new ArrayList<>(list);
            }
            if (this.callback != null) {
                this.callback.onTagsLoaded(list);
            }
        } else {
            if (this.callback != null) {
                this.callback.onTagsLoaded(null);
            }
        }

    }
}
