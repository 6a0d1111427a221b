/*
 * Creates a forum on the server from a ForumCreateRequest and delivers the parsed reply through an
 * Observable. The POST is sent on each subscription. Color, cover and logo are included only when
 * non-empty, and the two flags are sent as 1 or 0. ResponseEmitter emits the parsed response, or
 * null for a non-JSON reply, and then completes.
 */
package com.syledor.tapatalkpro.action.directory;

import android.content.Context;

import app.common.text.outline.StringHelper;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;

import java.util.HashMap;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class ForumCreator {

    private Context context;

    public ForumCreator (Context context) {
        // Holds the application context, so the deferred request does not keep the caller's
        // Context alive.
        this.context = context.getApplicationContext();
    }

    public Observable<ApiResponse> createForum(final ForumCreator.ForumCreateRequest request) {
        return Observable.create(new Action1<Emitter<ApiResponse>>() {
            @Override
            public void call(Emitter<ApiResponse> emitter) {
                HashMap<String, Object> params = StringHelper.createParams(context);
                params.put("name", request.name);
                params.put("handle", request.handle);
                if (!StringUtils.isEmpty(request.color)) {
                    params.put("color", request.color);
                }
                if (!StringUtils.isEmpty(request.coverUrl)) {
                    params.put("cover", request.coverUrl);
                }
                if (!StringUtils.isEmpty(request.logoUrl)) {
                    params.put("logo", request.logoUrl);
                }
                params.put("g_approve", request.approve ? 1 : 0);
                params.put("g_memberonly", request.memberOnly ? 1 : 0);

                NetworkClient networkClient = new NetworkClient(context);
                networkClient.setTimeout(20L);
                networkClient.post("https://sso.forumhub.example/api/ttg/forum/create", params, new ResponseEmitter(this, emitter));
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    public static class ForumCreateRequest {
        public String name;
        public String handle;
        public String color;
        public String coverUrl;
        public String logoUrl;
        public boolean approve;
        public boolean memberOnly;

        /**
         * color, coverUrl and logoUrl start as null and are set directly on the fields when
         * needed.
         */
        public ForumCreateRequest (String name, String handle, boolean approve, boolean memberOnly) {
            this.name = name;
            this.handle = handle;
            this.approve = approve;
            this.memberOnly = memberOnly;
        }
    }
}
