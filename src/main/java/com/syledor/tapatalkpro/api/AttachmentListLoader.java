/*
 * Fetches one page of the user's cloud attachment list and reports it through
 * AttachmentListCallback. loadFiles stores the callback, builds the query URL and issues a GET
 * with the loader itself as the response handler. onSuccess then parses the "list" array into
 * MyAttachmentBean objects and calls onLoaded, or calls onFailed when the response has no data
 * object. The callback field is shared state: a second loadFiles call replaces it, so a response
 * still pending from the first call reports to the newer callback.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;
import android.net.Uri;

import com.syledor.tapatalkpro.bean.MyAttachmentBean;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentListLoader extends NetworkClient.ResponseCallback {

    private AttachmentListCallback callback;
    private NetworkClient requester;
    private Context context;

    public AttachmentListLoader(Context context) {
        // Keeps the application context when one is returned and falls back to the given context
        // otherwise; the NetworkClient is built from the same context.
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        requester = new NetworkClient(this.context);
    }

    @Override
    public void onSuccess(Object result) {
        ApiResponse response = ApiResponse.parse(result);

        if (response != null && response.getDataObject() != null) {
            JSONObject object = response.getDataObject();
            List<MyAttachmentBean> attachmentBeans = new ArrayList<>();
            // A JSONException stops the loop but does not skip the callback, so beans parsed
            // before the bad entry are still passed to onLoaded.
            try {
                JsonConfigReader reader = new JsonConfigReader(object);
                JSONArray array = reader.getJSONArray("list", JsonConfigReader.defaultArray);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        if (o != null) {
                            MyAttachmentBean bean = MyAttachmentBean.parserData(o);
                            attachmentBeans.add(bean);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onLoaded(attachmentBeans);
            }
        } else {
            if (callback != null) {
                callback.onFailed(false, "");
            }
        }
    }

    public void loadFiles(int pageSize, int pageNumber, String directory, AttachmentListCallback callback) {
        this.callback = callback;
        // Zero or empty arguments leave their parameter out. For example, pageSize 20, pageNumber
        // 2 and directory "images" append "&type=images&page=2&per_page=20" after the URL from
        // buildUrlWithDefaults.
        String url = BaseUrls.buildUrlWithDefaults(context, "http://apis.forumhub.example/api/cloud/files");
        if (!StringUtils.isEmpty((CharSequence) directory)) {
            url = url + "&type=" + Uri.encode(directory);
        }
        if(pageNumber != 0) {
            url = url + "&page=" + pageNumber;
        }
        if(pageSize != 0) {
            url = url + "&per_page=" + pageSize;
        }
        requester.get(url, this);
    }

    public interface AttachmentListCallback {
        void onLoaded(List<MyAttachmentBean> attachmentBeans);
        void onFailed(boolean cancel, String msg);
    }
}
