package com.syledor.tapatalkpro.account;

import android.content.Context;

import app.common.tools.util.StringHelper;

import com.syledor.tapatalkpro.bean.ForumSettings;
import com.syledor.tapatalkpro.account.DataRequestCallback;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

/**
 * Fetches a forum's settings from the web API and maps them into ForumSettings.
 */
public class ForumSettingsLoader {

    private Context context;

    public ForumSettingsLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Emits one ForumSettings only when the response is a JSON object. Otherwise it completes with
     * no value. The callback's exception argument is not forwarded.
     */
    public Observable<ForumSettings> loadSettings(final String forumId) {
        return Observable.create(new Action1<Emitter<ForumSettings>>() {
            @Override
            public void call(final Emitter<ForumSettings> emitter) {
                String url = "http://api.forumhub.example/api/forum/get_settings";

                NetworkClient client = new NetworkClient(context);
                // The common request parameters come first. The forum ID is added on top as fid.
                HashMap params = StringHelper.getCommonParams(context);
                params.put("fid", forumId);

                DataRequestCallback callback = new DataRequestCallback() {
                    @Override
                    public void onResponse(Object response, byte[] responseByte, Exception e) {
                        if (response != null && response instanceof JSONObject) {
                            emitter.onNext(parseForumSettings((JSONObject) response));
                        }
                        emitter.onCompleted();
                    }
                };

                client.request(url, params, callback);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * Missing keys fall back to defaults: empty strings, can_delete false, and the welcome message
     * enabled. header_img fills the cover and color fills the primary color.
     */
    private ForumSettings parseForumSettings(JSONObject obj) {
        JsonConfigReader reader = new JsonConfigReader(obj);
        ForumSettings settings = new ForumSettings();
        settings.setLogo(reader.getString("logo", ""));
        settings.setCover(reader.getString("header_img", ""));
        settings.setName(reader.getString("name", ""));
        settings.setDescription(reader.getString("description", ""));
        settings.setCanDeleteGroup(reader.getBoolean("can_delete", false));
        settings.setPrimaryColor(reader.getString("color", ""));
        settings.setEnableWelcomeMessage(reader.getBoolean("welcome_message_enable", true));
        settings.setWelcomeMessage(reader.getString("welcome_message", ""));

        return settings;
    }

}
