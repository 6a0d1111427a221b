/*
 * Requests creation of a forum from the forum-create endpoint and reports the returned link to a
 * CreateListener. The context given to the constructor is used both to build the URL and to create
 * the NetworkClient.
 */
package com.syledor.tapatalkpro.action.directory;

import android.content.Context;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import org.json.JSONObject;

public class ProboardsForumCreator {
    private Context context;

    public void createProboardsForum(final CreateListener listener) {
        String url = BaseUrls.buildUrlWithDefaults(
                context,"https://apis.service.example/api/v2/proboards/forum/create");
        NetworkClient client = new NetworkClient(context);
        client.request(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                ApiResponse responseWrapper = ApiResponse.parse(result);
                // A missing response, a non-OK status or an absent data object gives the listener
                // an empty string; a data object without link also yields an empty string rather
                // than null.
                if (responseWrapper != null && responseWrapper.isStatusOk()
                        && responseWrapper.getDataObject() != null) {
                    JSONObject object = responseWrapper.getDataObject();
                    listener.onForumCreated(object.optString("link", "") );
                } else {
                    listener.onForumCreated("");
                }
            }
        });
    }

    public interface CreateListener {
        void onForumCreated(String forumUrl);
    }

    public ProboardsForumCreator(Context context) {
        this.context = context;
    }
}
