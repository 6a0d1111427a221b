package com.syledor.tapatalkpro.callback;

import android.content.Context;
import android.text.TextUtils;

import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tools.request.BaseUrls;

import java.util.List;

/**
 * Mirrors the user's topic subscriptions on a forum to the account server, so they follow the
 * account to other devices. The server's answers are ignored.
 */
public class SubscribeSyncApi {
    private Context context;
    private ForumStatus forumStatus;

    public SubscribeSyncApi(Context context, ForumStatus forumStatus) {
        this.context = context;
        this.forumStatus = forumStatus;
    }

    /**
     * Records one topic as subscribed; source says where the subscription came from (e.g.
     * "manual").
     */
    public void syncSubscribe(int forumId, String userId, String topicId, String source) {
        String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.tapatalk.com/api/user/sub_topic/sync");
        url += "&fid=" + forumId + "&uid=" + userId + "&tids=" + topicId + "&subscribed=1&source=" + source;
        send(url);
    }

    /**
     * Records a page of topics with the given subscribed flag (1 subscribed, 0 not).
     */
    public void syncSubscriptions(Integer forumId, String userId, List<String> topicIds, int subscribed,
                                  String source) {
        if (topicIds == null || topicIds.isEmpty()) {
            return;
        }
        String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.tapatalk.com/api/user/sub_topic/sync");
        url += "&fid=" + forumId + "&uid=" + userId + "&tids=" + TextUtils.join(",", topicIds)
                + "&subscribed=" + subscribed + "&source=" + source;
        send(url);
    }

    public void subscribe(String forumId, String topicId) {
        String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.tapatalk.com/api/user/sub_topic/add");
        send(url + "&fid=" + forumId + "&tid=" + topicId);
    }

    public void unsubscribe(String forumId, String topicId) {
        String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.tapatalk.com/api/user/sub_topic/remove");
        send(url + "&fid=" + forumId + "&tid=" + topicId);
    }

    private void send(String url) {
        ForumOpener.fetchRemote(context, url, new EmptyResponseListener(this));
    }
}
