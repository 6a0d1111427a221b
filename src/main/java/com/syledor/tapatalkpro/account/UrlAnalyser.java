/*
 * Resolves the links that image holders mark as needing parsing. The links are gathered and
 * de-duplicated, then posted in batches of ten to the url analysis service. Each reply becomes a
 * map from origin url to a UrlAnalysisBean, and any url the service did not answer gets a fallback
 * bean of type "tk-self-analyse". The callback is called once per batch, so a caller with many
 * links receives several partial maps.
 */
package com.syledor.tapatalkpro.account;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ImageHolder;
import com.syledor.tapatalkpro.bean.TopicPreviewInfoBean;
import com.syledor.tapatalkpro.bean.UrlAnalysisBean;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class UrlAnalyser {

    private Context context;

    public UrlAnalyser(Context mcontext) {
        // Only the application context is kept, so pending requests do not reference a caller's
        // activity.
        this.context = mcontext.getApplicationContext();
    }

    public interface UrlAnalyseCallback {
        public void onAnalysed(HashMap<String, UrlAnalysisBean> urlAnalyses);
    }

    public void analyseLinks(List<? extends ImageHolder> imageHolders, UrlAnalyseCallback callback) {
        // An empty or null list returns at once, and the callback is never called.
        if (StringUtils.isEmpty(imageHolders)) {
            return;
        }
        // The set drops links shared by several holders, but its iteration order, not the holders'
        // order, decides which batch each link lands in.
        Set<String> set = new HashSet<String>();
        for (ImageHolder holder : imageHolders) {
            if (!StringUtils.isEmpty(holder.getNeedParsingLinkList())) {
                set.addAll(holder.getNeedParsingLinkList());
            }
        }
        ArrayList<String> allUrls = new ArrayList<>(set);
        if (!StringUtils.isEmpty(allUrls)) {
            // analyse the links in batches of 10
            for (int index = 0; index < allUrls.size(); index += 10) {
                ArrayList<String> urls;
                // The last batch is cut at the list end so that subList stays in range.
                if (index + 10 > allUrls.size()) {
                    urls = new ArrayList<>(allUrls.subList(index, allUrls.size()));
                } else {
                    urls = new ArrayList<>(allUrls.subList(index, index + 10));
                }
                analyseUrls(urls, callback);
            }
        }
    }

    private void analyseUrls(final ArrayList<String> urls, final UrlAnalyseCallback callback) {
        NetworkClient client = new NetworkClient(context);
        String url = BaseUrls.buildUrlWithDefaults(context, "http://apis.forum-service.example/api/analyse_url");
        HashMap<String, String> params = new HashMap<>();
        // The whole batch is sent as one JSON array string in the "urls" form field.
        JSONArray jsonArray = new JSONArray(urls);
        params.put("urls", jsonArray.toString());
        client.post(url, params, new NetworkClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // Receives the map built in convert.
                        HashMap<String, UrlAnalysisBean> result = (HashMap<String, UrlAnalysisBean>) data;
                        if (callback != null) {
                            callback.onAnalysed(result);
                        }
                    }

                    @Override
                    public Object convert(Object data) {
                        HashMap<String, UrlAnalysisBean> result = null;
                        ApiResponse response = ApiResponse.parse(data);
                        // A reply counts as usable only when its status is ok and its data array
                        // has at least one entry; otherwise every url in the batch gets a fallback
                        // bean.
                        boolean success = response != null && response.isStatusOk()
                                && response.getDataArray() != null && response.getDataArray().length() != 0;
                        if (success) {
                            result = new HashMap<>();
                            // A copy is used because urls is still needed unchanged by the
                            // fallback branch and by onFailure.
                            ArrayList<String> left = (ArrayList<String>) urls.clone();
                            for (int i = 0; i < response.getDataArray().length(); i++) {
                                JSONObject urlObject = response.getDataArray().optJSONObject(i);
                                // Entries lacking "type" or "origin_url" are skipped, and their
                                // urls stay in left.
                                if (urlObject != null && !StringUtils.isEmpty(urlObject.optString("type"))
                                        && !StringUtils.isEmpty(urlObject.optString("origin_url"))) {
                                    UrlAnalysisBean urlBean = new UrlAnalysisBean(urlObject.optString("origin_url"), urlObject.optString("type"));
                                    urlBean.setTitle(urlObject.optString("title"));
                                    urlBean.setContent(urlObject.optString("content"));
                                    urlBean.setAuthorName(urlObject.optString("author_name"));
                                    urlObject.optString("author_avatar");
                                    urlObject.optString("author_uid");
                                    urlBean.setTargetUrl(urlObject.optString("target_url"));
                                    urlBean.setDomain(urlObject.optString("domain"));
                                    JSONObject previewObject = urlObject.optJSONObject("preview");
                                    if (previewObject != null) {
                                        TopicPreviewInfoBean preview = new TopicPreviewInfoBean();
                                        preview.setOriginUrl(previewObject.optString("orig_url"));
                                        preview.setType(previewObject.optString("type"));
                                        preview.setVideoType(previewObject.optString("video_type"));
                                        preview.setVideoUrl(previewObject.optString("video_url"));
                                        // A missing width or height is stored as 0.
                                        preview.setOriginImgWidth(previewObject.optInt("width", 0));
                                        preview.setOriginImgHeight(previewObject.optInt("height", 0));
                                        urlBean.setPreview(preview);
                                    }
                                    // Beans are keyed by the origin_url the service returned. If
                                    // that differs from the url that was sent, the sent url stays
                                    // in left and also gets a fallback bean.
                                    result.put(urlBean.getOriginUrl(), urlBean);
                                    left.remove(urlBean.getOriginUrl());
                                }
                            }
                            if (!StringUtils.isEmpty(left)) {
                                result.putAll(buildFallbackMap(left));
                            }
                        } else {
                            result = buildFallbackMap(urls);
                        }
                        return result;
                    }

                    @Override
                    public void onFailure(Call call, Exception error) {
                        if (callback != null) {
                            callback.onAnalysed(buildFallbackMap(urls));
                        }
                    }
                }
        );
    }

    /**
     * Each url maps to a bean of type "tk-self-analyse" with no other fields set; a repeated url
     * keeps a single entry.
     */
    private HashMap<String, UrlAnalysisBean> buildFallbackMap(ArrayList<String> urls) {
        HashMap<String, UrlAnalysisBean> result = new HashMap<>();
        for (String url : urls) {
            result.put(url, new UrlAnalysisBean(url, "tk-self-analyse"));
        }
        return result;
    }

}
