/*
 * Sends mute and unmute requests for subforums and topics to a remote service via
 * ForumOpener.fetchRemote with no callback, so replies are never examined. muteSubforum,
 * unmuteSubforum, muteTopic and unmuteTopic then update the forum's local state at once, whether
 * or not the request succeeds. Subforum URLs come from ServiceUrls; topic URLs append fid and tid
 * to a base from BaseUrls.
 */
package com.syledor.tapatalkpro.callback;

import android.content.Context;

import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.request.BaseUrls;
import com.syledor.tools.request.ServiceUrls;

public class MuteManager {
    public MuteManager(Context context) {
        // The context is kept as given and reused for URL building and fetching.
        this.context = context;
    }

    private Context context;

    public void muteForumTopic( TapatalkForum forum, String tid) {
        // Sends the request only; local mute state is not touched.
        String muteUrl = ServiceUrls.muteSubforumUrl(context, forum.getId(), tid);
        ForumOpener.fetchRemote(context, muteUrl, null);
    }

    public void muteSubforum(TapatalkForum forum, Subforum subforum) {
        String muteUrl = ServiceUrls.muteSubforumUrl(context, forum.getId(), subforum.getSubforumId());
        ForumOpener.fetchRemote(context, muteUrl, null);
        subforum.setMuteStatus(true);
        forum.updateLocalSubForum(subforum);
    }

    public void unmuteSubforum(TapatalkForum forum, Subforum subforum) {
        String muteUrl = ServiceUrls.unmuteSubforumUrl(context, forum.getId(), subforum.getSubforumId());
        ForumOpener.fetchRemote(context, muteUrl, null);
        subforum.setMuteStatus(false);
        forum.updateLocalSubForum(subforum);

    }



    public void muteTopic( TapatalkForum forum, String tid) {
        int fid = forum.getId();
        String url = BaseUrls.buildUrlWithDefaults(context, "http://apis.forumhub.example/api/user/mute_topic");
        // Parameters are appended only when fid is non-empty, and tid only when non-empty: fid 42
        // with tid "7" appends "&fid=42&tid=7", while an empty tid leaves just "&fid=42".
        if (!StringUtils.isEmpty(fid)) {
            if (!StringUtils.isEmpty(fid)) {
                url = url + "&fid=" + fid;
            }
            if (!StringUtils.isEmpty((CharSequence) tid)) {
                url = url + "&tid=" + tid;
            }
        }
        ForumOpener.fetchRemote(context, url, null);
        forum.updateLocalSubTopicMuteStatus(tid, true);

    }

    /**
     * Only sends the request; unlike unmuteTopic it leaves local topic mute state alone.
     */
    public void deleteTopicMute(TapatalkForum forum, String tid) {
            String muteUrl = ServiceUrls.unmuteSubforumUrl(context, forum.getId(), tid);
            ForumOpener.fetchRemote(context, muteUrl, null);
    }

    public void unmuteTopic(TapatalkForum forum, String tid) {
        int fid = forum.getId();
        String url = BaseUrls.buildUrlWithDefaults(context, "http://apis.forumhub.example/api/user/unmute_topic");
        if (!StringUtils.isEmpty(fid)) {
            if (!StringUtils.isEmpty(fid)) {
                url = url + "&fid=" + fid;
            }
            if (!StringUtils.isEmpty((CharSequence) tid)) {
                url = url + "&tid=" + tid;
            }
        }
        ForumOpener.fetchRemote(context, url, null);
        forum.updateLocalSubTopicMuteStatus(tid, false);
    }
}
