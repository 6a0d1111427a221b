/*
 * Fetches a page of the user's photos from the API and hands the parsed MyPhotoBean list, or an
 * error, to a PhotoListCallback. fetchPhotos stores the callback in a field and issues a GET with
 * this object as the response handler. As a result, onSuccess reports to whichever callback the
 * most recent call set, and overlapping calls share that field.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.MyPhotoBean;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;
import common.text.builder.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoListFetcher extends NetworkClient.ResponseCallback {
    public interface PhotoListCallback {
        void onPhotos(List<MyPhotoBean> photos);
        void onPhotosError(boolean noFound, String errorStr);
    }

    private Context context;
    private PhotoListCallback callback;
    private NetworkClient client;

    public void fetchPhotos(int perPage, long dateline, PhotoListCallback callback) {
        this.callback = callback;
        // dateline and per_page are appended only when they are non-zero. For example, perPage 20
        // with dateline 0 adds just "&per_page=20" to the URL built with defaults.
        String url = BaseUrls.buildUrlWithDefaults(this.context, "https://apis.forumapp.example/api/user/photos");
        if (dateline != 0) {
            url = url + "&dateline=" + dateline;
        }

        if (perPage != 0) {
            url = StringHelper.concatInt(url, "&per_page=", perPage);
        }
        client.get(url, this);
    }

    public PhotoListFetcher(Context context) {
        Context appContext = context.getApplicationContext();
        // The application context is preferred so the fetcher does not hold on to an activity. The
        // given context is used when getApplicationContext returns null.
        this.context = appContext == null ? context : appContext;

        client = new NetworkClient(this.context);
    }

    @Override
    public void onSuccess(Object result) {
        ApiResponse response = ApiResponse.parse(result);

        // A missing response or data object is reported as an error with noFound false and an
        // empty message.
        if (response == null || response.getDataObject() == null) {
            callback.onPhotosError(false, "");
            return;
        }
        JSONObject dataObject = response.getDataObject();

        if (response.isStatusOk()) {
            JSONArray photoListJsonArr = dataObject.optJSONArray("photos");
            List<MyPhotoBean> photoList = new ArrayList<>();
            if (photoListJsonArr != null) {
                // The try wraps the whole loop, so a JSONException stops parsing at the bad
                // element. Photos parsed before that element are still delivered.
                try {
                    for (int i = 0; i < photoListJsonArr.length(); i++) {
                        photoList.add(MyPhotoBean.parser(photoListJsonArr.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            callback.onPhotos(photoList);
        } else {
            callback.onPhotosError(response.isStatusOk(), response.getDescription());
        }
    }
}
