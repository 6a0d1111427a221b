/*
 * Asks the API to resolve a URL and/or forum id into a redirect target, and on success turns the
 * data into a RedirectBean holding the target URL and forum, parsing the forum config along the
 * way. The callback gets the bean when status is true, the description text when it is false, and
 * "call error" when there is no response. The fid reaches parseRedirectResult only through the
 * instance field, which resolveRedirect sets at the start and again in the response before
 * parsing.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ForumRedirectResolver {

    private Context context;

    public ForumRedirectResolver(Context context) {
        this.context = context.getApplicationContext();
    }

    public interface RedirectCallback {
        void onSuccess(RedirectBean bean);

        void onError(String error);
    }

    /**
     * A locally stored forum with the same id replaces the parsed one. Config is parsed with the
     * fid field, which each response sets to the fid of its own resolveRedirect call.
     */
    private RedirectBean parseRedirectResult(JSONObject resultObj) {
        RedirectBean bean = new RedirectBean();
        bean.setUrl(resultObj.optString("url"));
        JSONObject forumObj = resultObj.optJSONObject("forum");
        JsonConfigReader forumReader = new JsonConfigReader(forumObj);
        TapatalkForum forum = TapatalkForum.getForum(forumObj);
        if (forum != null) {
            TapatalkForum tapatalkForum = ForumRepository.loadForum(forum.getId().intValue());
            if (tapatalkForum != null) {
                forum = tapatalkForum;
            }
        }
        bean.setForum(forum);
        JSONObject config = forumReader.getJSONObject("config");
        ForumConfig.parse(context, fid, config);
        return bean;
    }

    private int fid;
    public void resolveRedirect(String url, int fid, RedirectCallback callback) {
        this.fid = fid;
        // hasEnUrl is true when url is empty, so the url parameter is added only for a non-empty
        // url.
        boolean hasEnUrl = StringUtils.isEmpty((CharSequence) url);
        String requestUrl = "http://api.forumapp.example/api/redirect";
        if (!hasEnUrl) {
            try {
                String enUrl = URLEncoder.encode(url, "UTF-8");
                requestUrl += "?url="+enUrl;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // A fid of 0 adds nothing; otherwise fid is joined with & or ?, depending on whether url
        // was added. With an empty url and fid 5 the request ends in redirect?fid=5; with url "a
        // b" it ends in ?url=a+b&fid=5.
        if (fid != 0) {
            requestUrl = requestUrl + (requestUrl.contains("?") ? "&" : "?") + "fid=" + fid;
        }
        NetworkClient client = new NetworkClient(context);
        client.request(requestUrl, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    JSONObject root = (JSONObject) result;
                    JsonConfigReader rootReader = new JsonConfigReader(root);
                    JSONObject data = rootReader.getJSONObject("data");
                    boolean status = rootReader.getBoolean("status", JsonConfigReader.defaultBoolean);
                    String error = rootReader.getString("description", "");
                    if (status) {
                        // Resets the field to this call's fid just before parsing, since another
                        // call may have changed it in between.
                        ForumRedirectResolver.this.fid = fid;
                        RedirectBean redirect = parseRedirectResult(data);
                        callback.onSuccess(redirect);
                    } else {
                        callback.onError(error);
                    }
                } else {
                    callback.onError("call error");
                }
            }
        });
    }
}
