/*
 * Checks whether a forum's CMS URL answers the config endpoint and reports the outcome through
 * CmsConfigListener. A positive answer is cached in preferences per forum id, so later checks call
 * back true without a request. Otherwise the endpoint is fetched, and a response whose "result"
 * object has a "version" counts as support. On any other response it retries once with
 * "/index.php" appended, then reports false. The retry count and the extended URL stay on the
 * instance across calls.
 */
package com.syledor.tapatalkpro.api;

import android.app.Activity;
import android.content.SharedPreferences;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tools.json.NetworkClient;

import org.json.JSONObject;

public class ForumVerifier {

    private String cmsUrl;

    private CmsConfigListener callback;

    private Activity activity;

    private TapatalkForum forum;

    private ForumStatus forumStatus;

    private SharedPreferences prefs;

    private String configKey;

    /**
     * Counts retries across the callback's invocations; at most one retry is made.
     */
    private int retryCount = 0;

    public ForumVerifier(Activity activity, TapatalkForum forum, CmsConfigListener callback) {
        this.callback = callback;
        this.activity = activity;
        this.cmsUrl = forum.getCms_url();
        this.forum = forum;
        forumStatus = new ForumStatus(activity);
        forumStatus.tapatalkForum = forum;
    }

    public void checkCmsConfig() {
        prefs = PreferenceUtil.getSharedPreferences(activity);
        configKey = forum.getId() + "|is_support_cmsurl_config";

        try {
            // -1 is the default for an unset key. Any value other than 1 triggers a request.
            if (prefs.getInt(configKey, -1) != 1) {
                NetworkClient networkClient = new NetworkClient(activity);
                NetworkClient.ResponseCallback responseCallback = new NetworkClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        boolean isSupport = false;
                        if (data != null) {
                            try {
                                JSONObject json = (JSONObject) data;
                                if (json.has("result")) {
                                    JSONObject result = (JSONObject) json.opt("result");

                                    if (result.has("version")) {
                                        // commit writes the flag synchronously, so it is stored
                                        // before the callback reports support.
                                        prefs.edit().putInt(configKey, 1).commit();

                                        isSupport = true;
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        if (isSupport) {
                            callback.onResult(true);
                        } else {
                            // Retry once with "/index.php" appended to the CMS URL.
                            if (retryCount < 1) {
                                retryCount++;
                                cmsUrl = cmsUrl + "/index.php";
                                // The same callback is passed again, so the retry's response runs
                                // through this logic with retryCount now 1. Example: base "/forum"
                                // becomes "/forum/index.php" and the request goes to
                                // "/forum/index.php/?tapatalk=config".
                                networkClient.fetch(cmsUrl + "/?tapatalk=config", this);
                            } else {
                                callback.onResult(false);
                            }

                        }
                    }
                };
                networkClient.fetch(cmsUrl + "/?tapatalk=config", responseCallback);
            } else {
                callback.onResult(true);
            }
        } catch (Exception ignored) {
        }
    }

    public interface CmsConfigListener {
        void onResult(boolean isSupport);
    }
}
