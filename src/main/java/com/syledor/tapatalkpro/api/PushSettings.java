/*
 * Reads and writes per-user push notification settings through the push-settings API.
 * fetchSettings issues a GET whose convert step runs applySettings on the raw result, which copies
 * each returned flag into shared preferences and hands the Boolean outcome to onSuccess.
 * updateSetting sends a single setting change through ForumOpener.fetchRemote without a callback.
 * Both methods rely on userId, which the constructor takes from the first forum in ForumManager.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import org.json.JSONObject;

public class PushSettings {
    private int userId;
    private Context context;

    public PushSettings(Context context) {
        this.context = context;

        ForumManager forumManager = new ForumManager();
        // userId prefixes the preference keys so each id's settings stay apart. For example, id 12
        // stores "all" under "12pushsetting_forum".
        userId = forumManager.getFirstForum(context).getId();
    }

    public void fetchSettings(String aid) {
        StringUtils.isDebugMode();
        // An empty aid sends no request; otherwise aid is sent as the uid parameter.
        if (StringUtils.isEmpty((CharSequence) aid)) {
            return;
        }

        String url1 = "http://apis.forumhub.example/api/user/byo_push_settings/get";
        url1 = BaseUrls.buildUrlWithDefaults(context, url1);
        url1 = url1 + "&aid=" + Integer.valueOf("0000")+ "&uid=" + Uri.encode(aid);
        NetworkClient client = new NetworkClient(context);
        client.get(url1, new NetworkClient.ResponseCallback() {
            @Override
            public Object convert(Object result) {
                // convert does the parsing and the preference writes, so onSuccess only receives
                // the Boolean returned by applySettings.
                ApiResponse response = ApiResponse.parse(result);
                return applySettings(response);
            }

            @Override
            public void onSuccess(Object result) {
                Boolean success = (Boolean) result;
            }
        });
    }

    private boolean applySettings(ApiResponse response) {
        // A response that is not OK writes nothing and yields false.
        if (!ApiResponse.isOk(response)) {
            return false;
        }

        JSONObject object = response.getDataObject();
        object = object.optJSONObject("settings");
        JsonConfigReader reader = new JsonConfigReader(object);
        SharedPreferences.Editor editor = androidx.core.app.AppHelpers.getPreferences(context).edit();
        // Every setting present is stored
        if (reader.hasKey("all")) {
            // getBoolean is given true as its fallback for each present key.
            editor.putBoolean(userId + "pushsetting_forum", reader.getBoolean("all", true));
        }
        if (reader.hasKey("pm")) {
            editor.putBoolean(userId + "pushsetting_pm", reader.getBoolean("pm", true));
        }
        if (reader.hasKey("thank")) {
            editor.putBoolean(userId + "pushsetting_like", reader.getBoolean("thank", true));
        }
        if (reader.hasKey("sub")) {
            editor.putBoolean(userId + "pushsetting_subscribed", reader.getBoolean("sub", true));
        }
        if (reader.hasKey("tag")) {
            editor.putBoolean(userId + "pushsetting_metion", reader.getBoolean("tag", true));
        }
        if (reader.hasKey("newtopic")) {
            editor.putBoolean(userId + "pushsetting_newtopic", reader.getBoolean("newtopic", true));
        }
        if (reader.hasKey("blog")) {
            editor.putBoolean(userId + "pushsetting_blog", reader.getBoolean("blog", true));
        }
        if (reader.hasKey("recommend")) {
            // This key has no userId prefix, so a single value is shared by every id.
            editor.putBoolean("pushsetting_recommend_topic", reader.getBoolean("recommend", true));
        }
        // apply commits the edits to the in-memory preferences at once and writes them to disk
        // asynchronously.
        editor.apply();
        return true;
    }

    public void updateSetting(String aid, String type, int value) {
        StringUtils.isDebugMode();
        if (StringUtils.isEmpty((CharSequence) aid) || StringUtils.isEmpty((CharSequence) type)) {
            return;
        }
        String url = "http://apis.forumhub.example/api/user/byo_push_settings/update";
        url = BaseUrls.buildUrlWithDefaults(context, url);
        // type becomes the parameter name, so type "pm" with value 0 appends "&pm=0" after the aid
        // and uid parameters.
        url = url + "&aid=" + Integer.valueOf("0000") + "&uid=" + Uri.encode(aid) + "&" + Uri.encode(type) + "=" + value;
        ForumOpener.fetchRemote(context, url, (ForumOpener.ForumCallback) null);
    }
}
