/*
 * Changes one forum setting per request by posting the forum id and a single key/value pair to an
 * update endpoint. Each public setter only chooses the key and value and delegates to updateForum.
 * updateForum adds user and token parameters and starts the post when the returned observable is
 * subscribed. ForumUpdateCallback turns the reply into one ApiResponse, or null for a non-JSON
 * reply, and completes.
 */
package com.syledor.tapatalkpro.action.directory;

import android.content.Context;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.net.RequestParamsBuilder;
import com.syledor.tools.json.NetworkClient;

import java.util.HashMap;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class ForumSettingsUpdater {
    public ForumSettingsUpdater(Context appContext) {
        this.context = appContext.getApplicationContext();
    }

    public Observable<ApiResponse> setColor(String forumId, String color) {
        return updateForum(forumId, "color", color);
    }

    public Observable<ApiResponse> setDescription(String forumId, String description) {
        return updateForum(forumId, "description", description);
    }

    public Observable<ApiResponse> setName(String forumId, String name) {
        return updateForum(forumId, "name", name);
    }

    public Observable<ApiResponse> setWelcomeMessage(String forumId, String text) {
        return updateForum(forumId, "welcome_message", text);
    }

    public Observable<ApiResponse> setWelcomeMessageEnabled(String forumId, String enabled) {
        return updateForum(forumId, "welcome_message_enable", enabled);
    }

    /**
     * The three remove calls share the key remove and differ only in the value that names what to
     * drop: cover, group or logo.
     */
    public Observable<ApiResponse> removeCover(String forumId) {
        return updateForum(forumId, "remove", "cover");
    }

    public Observable<ApiResponse> removeGroup(String forumId) {
        return updateForum(forumId, "remove", "group");
    }

    public Observable<ApiResponse> removeLogo(String forumId) {
        return updateForum(forumId, "remove", "logo");
    }


    /**
     * Nothing is sent until subscription, and each subscription sends a new post. fid and the key
     * are put after the basic map is built, so they replace any basic parameter that has the same
     * name.
     */
    private Observable<ApiResponse> updateForum(final String forumId, final String key, final String value) {
        return Observable.create(new Action1<Emitter<ApiResponse>>() {
            @Override
            public void call(Emitter<ApiResponse> emitter) {
                RequestParamsBuilder builder = RequestParamsBuilder.create(context);
                builder.withUserAndToken();
                HashMap<String, Object> params = builder.toBasicMap();
                params.put("fid", forumId);
                params.put(key, value);
                NetworkClient client = new NetworkClient(context);
                client.post("https://apis.forumhub.example/api/forum/update",
                        params, new ForumUpdateCallback(ForumSettingsUpdater.this, emitter));
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    private Context context;
}
