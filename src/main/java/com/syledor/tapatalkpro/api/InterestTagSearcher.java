/*
 * Looks up image URLs for a list of interest tags in a single POST request and hands the resulting
 * tags to a listener. search joins the tag names with commas into the key parameter and keeps the
 * list. convert then matches each kept tag by name against the response data, and onSuccess passes
 * the list on. The listener and tag list are fields, so a second search replaces the ones a
 * pending reply will use.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.net.RequestParamsBuilder;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class InterestTagSearcher {
    private Context context;
    private TagsListener listener;
    private ArrayList<InterestTag> tags;
    /**
     * When true, tags that have no image URL are left out of the result; otherwise they are kept
     * without one.
     */
    private boolean skipMissingImages = false;

    public InterestTagSearcher(Context context) {
        this.context = context;
    }

    public void search(ArrayList<InterestTag> tags, TagsListener listener) {
        if (context == null || listener == null) return;
        // An empty list sends no request, and the listener is never called.
        if (StringUtils.isEmpty((Collection)tags)) return;
        this.listener = listener;
        this.tags = tags;

        StringBuilder builder = new StringBuilder();
        boolean first = true;

        // Tags a, b and c become the query a,b,c; the first flag keeps a comma off the front.
        for (InterestTag tag : this.tags) {
            if (first) first = false;
            else builder.append(",");

            builder.append(tag.getTag());
        }

        String query = builder.toString();
        RequestParamsBuilder reqParams = RequestParamsBuilder.create(context);
        reqParams.withoutUser();
        reqParams.addParam("key", query);
        HashMap<String, Object> params = reqParams.toBasicMap();

        NetworkClient nc = new NetworkClient(context);
        nc.post("http://apis.example/search_image", params, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                ArrayList<InterestTag> tags = (ArrayList<InterestTag>) result;

                // Reads the field when the reply arrives, so it calls the listener of the latest
                // search.
                if (InterestTagSearcher.this.listener != null) {
                    InterestTagSearcher.this.listener.onTagsLoaded(tags);
                }
            }

            @Override
            public Object convert(Object result) {
                // When the response is not ok this returns null rather than an empty list.
                ApiResponse response = ApiResponse.parse(result);
                ArrayList<InterestTag> tagList = null;

                if (ApiResponse.isOk(response)) {
                    tagList = new ArrayList<>();
                    JsonConfigReader data = new JsonConfigReader(response.getDataObject());

                    // Walks the stored tags rather than the response, so the result follows
                    // request order and ignores extra keys; each matched tag object is updated in
                    // place.
                    for (InterestTag tag : InterestTagSearcher.this.tags) {
                        String imgUrl = data.getString(tag.getTag());
                        boolean push = true;

                        if (!StringUtils.isEmpty(imgUrl)) {
                            tag.setImgUrl(imgUrl);
                        } else if (skipMissingImages) {
                            push = false;
                        }

                        if (push) {
                            tagList.add(tag);
                        }
                    }
                }

                return tagList;
            }
        });
    }

    public interface TagsListener {
        void onTagsLoaded(ArrayList<InterestTag> tags);
    }
}
