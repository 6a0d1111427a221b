/*
 * Fetches one forum's settings from a web endpoint as an RxJava Observable. loadSettings wraps the
 * request in a DataRequestTask, and parseForumSettings maps a settings JSON object onto a
 * ForumSettings.
 */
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

public class ForumSettingsLoader {

    private Context context;

    public ForumSettingsLoader(Context context) {
        // Only the application context is kept, so a loader that outlives a screen does not hold
        // its Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Emits one ForumSettings, read from the "data" of an answer whose "status" is true, and
     * completes; a false status or a transport failure ends in onError (see DataRequestCallback).
     */
    public Observable<ForumSettings> loadSettings(final String forumId) {
        // BUFFER mode holds emitted values until the subscriber requests them.
        return Observable.create(new DataRequestTask() {
            @Override
            public void call(final Emitter<ForumSettings> emitter) {
                String url = "http://api.forumhub.example/api/forum/get_settings";

                NetworkClient client = new NetworkClient(context);
                // The common request parameters are extended with the forum id under fid.
                HashMap params = StringHelper.getCommonParams(context);
                params.put("fid", forumId);

                DataRequestCallback callback = new DataRequestCallback(this, emitter);

                client.request(url, params, callback);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    ForumSettings parseForumSettings(JSONObject obj) {
        // Missing keys fall back to empty strings, to false for can_delete and to true for
        // welcome_message_enable; header_img feeds the cover and color the primary color.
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

    /**
     * The settings request, named so DataRequestCallback can reach the loader it runs for.
     */
    abstract class DataRequestTask implements Action1<Emitter<ForumSettings>> {
        final ForumSettingsLoader forumSettingsLoader = ForumSettingsLoader.this;
    }
}
