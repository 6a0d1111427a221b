/*
 * Reads and writes push notification settings through NetworkClient or ForumOpener requests, with
 * the stored Activity as the Context for each one. getForumsWithPushSettings returns an Observable
 * whose ForumListHolder sends the read request on each subscription; PushSettingsListener then
 * calls parseSettings through parseSettingsFor for every forum. updateSettings and
 * updatePushSetting send per-forum values as query parameters, and none of these writes waits for
 * a reply. updateSetting and setRecommendTopicPush send account-level int settings, and
 * setRecommendTopicPush also caches its flag in shared preferences.
 */
package com.syledor.tapatalkpro.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.AppHelpers;

import com.syledor.tapatalkpro.bean.ForumPushSettings;
import com.syledor.tapatalkpro.bean.PushSettingForum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;
import com.syledor.tools.request.ServiceUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import text.build.concat.helper.StringHelper;
import rx.Observable;
import rx.Subscriber;

public class PushSettingsManager {
    private Activity activity;

    public PushSettingsManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Scans every entry of the settings array and copies the values of the entry whose fid
     * matches. Keys missing from that entry default to 1, and if several entries match, the last
     * one wins: for fid "12" and [{fid "12", all 0}], all is 0 and every other value is 1. A
     * malformed entry stops the scan but keeps the values already set, while a null or empty
     * object, or one without settings, returns an unchanged new ForumPushSettings.
     */
    private ForumPushSettings parseSettings(JSONObject returnJsonObject, String fid) {
        ForumPushSettings settings = new ForumPushSettings();
        if (returnJsonObject != null) {
            int i = 0;
            if (returnJsonObject.length() > 0 && returnJsonObject.has("settings")) {
                try {
                    JSONArray settingsArray = returnJsonObject.getJSONArray("settings");
                    while (i < settingsArray.length()) {
                        JsonConfigReader reader = new JsonConfigReader(settingsArray.getJSONObject(i));
                        if (fid.equals(reader.getString("fid", ""))) {
                            settings.setAll(reader.getInt("all", Integer.valueOf(1)).intValue());
                            settings.setPm(reader.getInt("pm", Integer.valueOf(1)).intValue());
                            settings.setSub(reader.getInt("sub", Integer.valueOf(1)).intValue());
                            settings.setThank(reader.getInt("thank", Integer.valueOf(1)).intValue());
                            settings.setQuote(reader.getInt("quote", Integer.valueOf(1)).intValue());
                            settings.setTag(reader.getInt("tag", Integer.valueOf(1)).intValue());
                            settings.setNewTopic(reader.getInt("newtopic", Integer.valueOf(1)).intValue());
                            settings.setBlog(reader.getInt("blog", Integer.valueOf(1)).intValue());
                            settings.setBlogSub(reader.getInt("blog_sub", Integer.valueOf(1)).intValue());
                        }
                        i++;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return settings;
    }

    // Lets the push settings listener reach the private parser
    static ForumPushSettings parseSettingsFor(PushSettingsManager manager, JSONObject returnJsonObject, String fid) {
        return manager.parseSettings(returnJsonObject, fid);
    }

    public Observable<ArrayList<PushSettingForum>> getForumsWithPushSettings(final ArrayList<TapatalkForum> forums) {
        // Nothing is requested until subscription, and each subscriber triggers its own request.
        return Observable.create(new ForumListHolder(this, forums));
    }

    public void setRecommendTopicPush(String token, int intValue) {
        // The token is used as the setting key for addIntSettingUrl, and the request's outcome is
        // not observed because no callback is passed.
        String url = ServiceUrls.addIntSettingUrl(this.activity, token, intValue);
        ForumOpener.fetchRemote((Context) this.activity, url, (ForumOpener.ForumCallback) null);
        // The preference is written as soon as fetchRemote returns, whatever the server answers;
        // it is true only when intValue is 1.
        SharedPreferences.Editor editor = AppHelpers.getPreferences(this.activity).edit();
        editor.putBoolean("pushsetting_recommend_topic", intValue == 1);
        editor.apply();
    }

    /**
     * Sends one account setting (e.g. "AF_TOPIC") with its int value; the server call is not
     * awaited.
     */
    public void updateSetting(String key, int value) {
        String url = ServiceUrls.addIntSettingUrl(this.activity, key, value);
        ForumOpener.fetchRemote((Context) this.activity, url, (ForumOpener.ForumCallback) null);
    }

    public void updateSettings(int forumId, String userId, ForumPushSettings settings) {
        Activity activity = this.activity;
        StringBuilder fidBuilder = new StringBuilder();
        fidBuilder.append("");
        fidBuilder.append(forumId);
        String fid = fidBuilder.toString();
        String url = "";
        // fid is built from an int and so is never null; only a null activity or null settings
        // leaves url empty, and then no request is sent.
        if (!(activity == null || fid == null || settings == null)) {
            StringBuilder fidParamBuilder = new StringBuilder();
            fidParamBuilder.append("");
            fidParamBuilder.append(forumId);
            String baseUrl = StringHelper.join(StringHelper.join(BaseUrls.buildUrlWithDefaults(activity, "http://apis.forumhub.example/api/user/push_settings/update"), "&fid=", fidParamBuilder.toString()), "&uid=", userId);
            StringBuilder allBuilder = new StringBuilder();
            allBuilder.append(baseUrl);
            allBuilder.append("&all=");
            allBuilder.append(settings.getAll());
            String settingsUrl = allBuilder.toString();
            // A forum not found in ForumRepository is treated like site type 3, so its URL carries
            // only all and blog_sub.
            TapatalkForum forum = null;
            try {
                forum = ForumRepository.loadForum(Integer.valueOf(fid).intValue());
            } catch (NumberFormatException ignored) {
            }
            // Site type 3 only sends the overall switch and the blog subscription
            if (forum != null && forum.getSiteType() != 3) {
                // Other site types send all, pm, sub, thank, quote, tag, newtopic, blog and then
                // blog_sub, in that order.
                StringBuilder forumBuilder = new StringBuilder();
                forumBuilder.append(settingsUrl);
                forumBuilder.append("&pm=");
                forumBuilder.append(settings.getPm());
                forumBuilder.append("&sub=");
                forumBuilder.append(settings.getSub());
                forumBuilder.append("&thank=");
                forumBuilder.append(settings.getThank());
                forumBuilder.append("&quote=");
                forumBuilder.append(settings.getQuote());
                forumBuilder.append("&tag=");
                forumBuilder.append(settings.getTag());
                forumBuilder.append("&newtopic=");
                forumBuilder.append(settings.getNewTopic());
                forumBuilder.append("&blog=");
                forumBuilder.append(settings.getBlog());
                settingsUrl = forumBuilder.toString();
            }
            StringBuilder blogSubBuilder = new StringBuilder();
            blogSubBuilder.append(settingsUrl);
            blogSubBuilder.append("&blog_sub=");
            blogSubBuilder.append(settings.getBlogSub());
            url = blogSubBuilder.toString();
        }
        // The client is created even when url is empty, but get is called only with a non-empty
        // url and no callback.
        NetworkClient networkClient = new NetworkClient(this.activity);
        if (!StringUtils.isEmpty(url)) {
            networkClient.get(url, null);
        }
    }

    public void updatePushSetting(int forumId, String userId, String key, String value) {
        Activity activity = this.activity;
        StringBuilder fidBuilder = new StringBuilder();
        fidBuilder.append("");
        fidBuilder.append(forumId);
        String fid = fidBuilder.toString();
        String url = "";
        // fid never fails this check because it is built from an int. key and value are appended
        // without encoding, so callers must pass URL-safe text.
        if (!(activity == null || fid == null)) {
            StringBuilder fidParamBuilder = new StringBuilder();
            fidParamBuilder.append("");
            fidParamBuilder.append(forumId);
            String baseUrl = StringHelper.join(BaseUrls.buildUrlWithDefaults(activity, "http://apis.forumhub.example/api/user/push_settings/update"), "&fid=", fidParamBuilder.toString());
            // userId is reused here to hold the URL built so far.
            userId = StringHelper.join(baseUrl, "&uid=", userId);
            StringBuilder paramBuilder = new StringBuilder();
            paramBuilder.append(userId);
            paramBuilder.append("&");
            paramBuilder.append(key);
            paramBuilder.append("=");
            paramBuilder.append(value);
            url = paramBuilder.toString();
        }
        NetworkClient networkClient = new NetworkClient(this.activity);
        if (!StringUtils.isEmpty(url)) {
            networkClient.get(url, null);
        }
    }

    // Loads the push settings on subscription and reports them per forum
    static class ForumListHolder implements Observable.OnSubscribe<ArrayList<PushSettingForum>> {
        final PushSettingsManager manager;
        final ArrayList<TapatalkForum> forums;

        ForumListHolder(PushSettingsManager manager, ArrayList<TapatalkForum> forums) {
            this.manager = manager;
            this.forums = forums;
        }

        @Override
        public void call(Subscriber<? super ArrayList<PushSettingForum>> subscriber) {
            // Runs once per subscriber; the reply and the subscriber go to PushSettingsListener,
            // which emits the list and then completes.
            String url = BaseUrls.buildUrlWithDefaults(this.manager.activity, "http://apis.forumhub.example/api/user/push_settings/get");
            new NetworkClient(this.manager.activity).get(url, new PushSettingsListener(this, subscriber));
        }
    }
}
