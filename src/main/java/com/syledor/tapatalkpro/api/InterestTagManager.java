/*
 * Sends the user's interest-tag subscribe, unsubscribe and update requests to the tag API as
 * POSTs. Each call builds user and token parameters through RequestParamsBuilder, adds a "tags"
 * value and posts it with a fresh NetworkClient. The listener field is package-visible so that
 * TagSubscribeCallback, which handles subscribe responses, can read it.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.net.RequestParamsBuilder;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;

import java.util.ArrayList;
import java.util.HashMap;

public class InterestTagManager {

    private Context context;
    TagListener listener;

    public InterestTagManager(Context context) {
        this.context = context;
    }

    /**
     * A null or empty list sends nothing.
     */
    public void subscribeTags(ArrayList<InterestTag> tags) {
        if (tags == null || tags.size() == 0) {
            return;
        }
        // Sanitized tags are joined with commas. For example, tags "a" and "b" become "a,b" when
        // sanitizing leaves them unchanged.
        String tagString = "";
        boolean isFirst = true;
        for (InterestTag tag : tags) {
            if (isFirst) {
                isFirst = false;
            } else {
                tagString += ",";

            }
            tagString += StringUtils.sanitize(tag.getTag());
        }
        // A request is sent only when the joined string is non-empty, so no request is made when a
        // single tag sanitizes to nothing.
        if (!StringUtils.isEmpty((CharSequence) tagString)) {
            RequestParamsBuilder builder = RequestParamsBuilder.create(context);
            builder.withUserAndToken();
            HashMap<String, Object> params = builder.toMap();
            params.put("tags", tagString);
            String url = "http://apis.forumhub.example/api/user/tags/subscribe";
            NetworkClient requester = new NetworkClient(context);
            requester.post(url, params, new TagSubscribeCallback(this));
        }
    }

    /**
     * A null or empty tag sends nothing; otherwise the tag is sanitized before posting.
     */
    public void unsubscribeTag(String tag) {
        if (StringUtils.isEmpty((CharSequence) tag)) {
            return;
        }
        RequestParamsBuilder builder = RequestParamsBuilder.create(context);
        builder.withUserAndToken();
        HashMap<String, Object> params = builder.toMap();
        params.put("tags", StringUtils.sanitize(tag));
        String url = "http://apis.forumhub.example/api/user/tags/unsubscribe";
        NetworkClient requester = new NetworkClient(context);
        requester.post(url, params, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                TagListener listener = InterestTagManager.this.listener;
            }
        });
    }

    public void updateTag(String tag, int type, int value) {
        RequestParamsBuilder builder = RequestParamsBuilder.create(context);
        builder.withUserAndToken();
        HashMap<String, Object> params = builder.toMap();
        params.put("tags", tag);

        // Type 0 sends value as "feed" and type 1 sends it as "status"; any other type sends only
        // the tag.
        if (type == 0) {
            params.put("feed", value);
        }

        if (type == 1) {
            params.put("status", value);
        }

        String url = "http://apis.forumhub.example/api/user/tags/update";
        NetworkClient requester = new NetworkClient(context);
        requester.post(url, params, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                TagListener listener = InterestTagManager.this.listener;
            }
        });
    }

    public interface TagListener {

    }
}
