/*
 * Reports an ad click or impression to the ads log endpoint: each method builds the default
 * request URL, appends the forum id and the ad's campaign id, and passes the response to the
 * caller's ForumOpener callback.
 */
package com.syledor.tapatalkpro.ads;

import android.content.Context;

import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.cache.TkForumAd;
import com.syledor.tools.request.BaseUrls;

/*
Class for logging ad behavior
 */
public class AdEventLogger {

    private Context context;

    public void logClick(int fid, TkForumAd ad, ForumOpener.ForumCallback callback) {
        String url = "http://api.forumapp.example/api/ads/log_click";
        url = BaseUrls.buildUrlWithDefaults(context, url);
        url = url + "&fid=" + fid;
        // A null campaign id throws NullPointerException here, before any request is sent.
        String cid = ad.getCampaignId().toString();
        url = url + "&cid=" + cid;
        ForumOpener.fetchRemote(context, url, callback);
    }

    public void logImpression(int fid, TkForumAd ad, ForumOpener.ForumCallback callback) {
        String url = "http://api.forumapp.example/api/ads/log_impression";
        url = BaseUrls.buildUrlWithDefaults(context, url);
        url = url + "&fid=" + fid;
        String cid = ad.getCampaignId().toString();
        url = url + "&cid=" + cid;
        ForumOpener.fetchRemote(context, url, callback);
    }

    public AdEventLogger(Context context) {
        this.context = context;
    }
}
