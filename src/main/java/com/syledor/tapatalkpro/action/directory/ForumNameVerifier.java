/*
 * Checks a proposed forum handle against a remote verify endpoint and exposes the answer as a
 * single-value observable. The request starts on subscription. VerifyNameCallback emits the parsed
 * ApiResponse, or null when the reply is not a JSON object, and then completes.
 */
package com.syledor.tapatalkpro.action.directory;

import android.content.Context;
import android.net.Uri;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class ForumNameVerifier {
    public ForumNameVerifier(Context context) {
        this.context = context;
    }

    public Observable<ApiResponse> verifyName(final String name) {
        return Observable.create(new Action1<Emitter<ApiResponse>>() {
            @Override
            public void call(Emitter<ApiResponse> emitter) {
                String url = BaseUrls.buildUrlWithDefaults(context, "https://sso.forumhub.example/api/ttg/forum/verify_name");
                // Uri.encode escapes the handle, so characters such as spaces or & cannot break
                // the query string.
                url = url + "&handle=" + Uri.encode(name);
                NetworkClient client = new NetworkClient(context);
                client.get(url, new VerifyNameCallback(ForumNameVerifier.this, emitter));
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    private Context context;
}
