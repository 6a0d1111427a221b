/*
 * Bridges a forum search request to ForumSearchManager. convert hands the raw JSONObject to the
 * manager's parseSearchResult together with the search key and type. onSuccess then unpacks the
 * resulting map into forum and blog lists for the manager's searchCallback.
 */
package com.syledor.tapatalkpro.b.account;

import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.json.NetworkClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

class ForumListCallback extends NetworkClient.ResponseCallback {
    final ForumSearchManager owner;
    final String key;
    final int type;

    @Override
    public Object convert(Object jsonObject) {
        return owner.parseSearchResult((JSONObject) jsonObject, key, type);
    }

    @Override
    public void onSuccess(Object result) {
        // Anything other than a HashMap, including null, is reported as two null lists. The key is
        // passed back in both branches.
        if (!(result instanceof HashMap)) {
            owner.searchCallback.onResult(null, null, key);
        } else {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> jsonObj = (HashMap<String, Object>) result;
            ArrayList forums = new ArrayList<>();
            forums = (ArrayList) MapConfigReader.getValue(jsonObj, "forums");
            ArrayList blogs = new ArrayList<>();
            blogs = (ArrayList) MapConfigReader.getValue(jsonObj, "blogs");
            owner.searchCallback.onResult(forums, blogs, key);
        }
    }

    ForumListCallback(ForumSearchManager owner, String key, int type) {
        super();
        this.owner = owner;
        this.key = key;
        this.type = type;
    }

}
