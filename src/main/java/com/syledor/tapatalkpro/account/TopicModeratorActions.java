/*
 * Sends moderator actions on topics and posts for one forum through TapatalkEngine, with this
 * object as the engine's callback. Each action stores its callback in one shared field, so only
 * the latest caller gets a response, and builds its parameters from the id plus an action code.
 * When an answer shows no moderator login, a login dialog opens with this object as its
 * ModeratorActionCallback, and onActionDone then caches the session cookies, calls retry on a new
 * engine and resends a pending topic deletion.
 */
package com.syledor.tapatalkpro.account;

import android.app.Activity;

import app.common.tools.util.StringHelper;
import app.dialog.ForumDialogs;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.ForumCookiesCache;
import com.syledor.tapatalkpro.forum.moderator.group.ModeratorActionCallback;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.syledor.tools.json.MapConfigReader;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicModeratorActions extends AbstractEngineCallback implements ModeratorActionCallback {
    private Activity activity;
    private ForumStatus forumStatus;
    private ModerationCallback callback;
    /**
     * Name of an action to send again after moderator login; only m_delete_topic is acted on.
     */
    private String pendingAction = "";
    private ArrayList<Object> pendingParams = new ArrayList<>();

    public void approveTopic(String topicId, boolean approve, ModerationCallback callback) {
        this.callback = callback;
        ArrayList<Object> params = StringHelper.buildParams(topicId);
        // Code 1 approves and 2 unapproves; approvePost uses the same pair.
        params.add(approve ? 1 : 2);
        TapatalkEngine engine = new TapatalkEngine(this, forumStatus, activity, null);
        engine.call("m_approve_topic", params);
        // Only approving, locking, sticking and undeleting topics are logged; post actions and
        // deletion are not.
        if (approve) {
            ForumUtils.logAction("com.tapatalk.kontrolkalemicomforum|moderate_approve", topicId);
        } else {
            ForumUtils.logAction("com.tapatalk.kontrolkalemicomforum|moderate_unapprove", topicId);
        }

    }

    public void approvePost(String topicId, boolean approve, ModerationCallback callback) {
        this.callback = callback;
        ArrayList<Object> params = StringHelper.buildParams(topicId);
        params.add(approve ? 1 : 2);
        TapatalkEngine engine = new TapatalkEngine(this, forumStatus, activity, null);
        engine.call("m_approve_post", params);

    }

    public void lockTopic(String topicId, boolean lock, ModerationCallback callback) {
        this.callback = callback;
        ArrayList<Object> params = StringHelper.buildParams(topicId);
        // Here the codes are reversed: 2 closes the topic and 1 reopens it.
        params.add(lock ? 2 : 1);
        TapatalkEngine engine = new TapatalkEngine(this, forumStatus, activity, null);
        engine.call("m_close_topic", params);
        if (lock) {
            ForumUtils.logAction("com.tapatalk.kontrolkalemicomforum|moderate_lock", topicId);
        } else {
            ForumUtils.logAction("com.tapatalk.kontrolkalemicomforum|moderate_unlock", topicId);
        }
    }

    public void deleteTopic(String topicId, String reason, int deleteType, ModerationCallback callback) {
        this.callback = callback;
        ArrayList<Object> params = StringHelper.buildParams(topicId);
        // The delete type is passed through as given, then the reason as bytes, after the id.
        params.add(deleteType);
        params.add(StringUtils.toBytes(reason));
        TapatalkEngine engine = new TapatalkEngine(this, forumStatus, activity, null);
        engine.call("m_delete_topic", params);
        // Recorded after the first send so onActionDone can send the same deletion
        // again.
        pendingAction = "m_delete_topic";
        pendingParams = new ArrayList<>(params);
    }

    public void stickTopic(String topicId, ModerationCallback callback) {
        this.callback = callback;
        ArrayList<Object> params = StringHelper.buildParams(topicId);
        // Code 1 sticks; unstickTopic sends the same call with 2.
        params.add(1);
        TapatalkEngine engine = new TapatalkEngine(this, forumStatus, activity, null);
        engine.call("m_stick_topic", params);
        ForumUtils.logAction("com.tapatalk.kontrolkalemicomforum|moderate_stick", topicId);
    }

    public void unstickTopic(String topicId, ModerationCallback callback) {
        this.callback = callback;
        ArrayList<Object> params = StringHelper.buildParams(topicId);
        params.add(2);
        TapatalkEngine engine = new TapatalkEngine(this, forumStatus, activity, null);
        engine.call("m_stick_topic", params);
        ForumUtils.logAction("com.tapatalk.kontrolkalemicomforum|moderate_unstick", topicId);
    }

    public void undeleteTopic(String topicId, ModerationCallback callback) {
        this.callback = callback;
        ArrayList<Object> params = StringHelper.buildParams(topicId);
        // Undeleting sends the id followed by an empty byte array as the reason.
        params.add("".getBytes());
        TapatalkEngine engine = new TapatalkEngine(this, forumStatus, activity, null);
        engine.call("m_undelete_topic", params);
        ForumUtils.logAction("com.tapatalk.kontrolkalemicomforum|moderate_undelete", topicId);
    }

    public void undeletePost(String postId, ModerationCallback callback) {
        this.callback = callback;
        ArrayList<Object> params = StringHelper.buildParams(postId);
        params.add("".getBytes());
        TapatalkEngine engine = new TapatalkEngine(this, forumStatus, activity, null);
        engine.call("m_undelete_post", params);
    }


    public TopicModeratorActions(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
        // Starts with the inherited done flag cleared.
        setDone(false);
    }

    @Override
    public void onActionDone() {
        String name = forumStatus.tapatalkForum.getUserNameOrDisplayName();
        String si = forumStatus.tapatalkForum.getUrl();
        // The key is built from the forum URL and the user name or display name, with the activity
        // as context.
        String cookiesKey =
                CacheManager.getCookiesCacheKey(activity, si, name);
        ForumCookiesCache forumCookies = new ForumCookiesCache();
        forumCookies.writeTime = System.currentTimeMillis();
        // 1000 * 60 * 30 ms is 1,800,000 ms, so the entry covers 30 minutes after writeTime.
        forumCookies.saveForTime = 1000 * 60 * 30;
        forumCookies.cookies = forumStatus.cookies;
        CacheManager.putCache(cookiesKey, forumCookies);
        TapatalkEngine engine = new TapatalkEngine(this, forumStatus, activity, null);
        engine.retry();
        // a topic deletion that was waiting for the moderator login is sent again
        if (pendingAction.equals("m_delete_topic")) {
            TapatalkEngine deleteEngine = new TapatalkEngine(this, forumStatus, activity, null);
            deleteEngine.call("m_delete_topic", pendingParams);
            // Cleared after one resend, so a later login does not delete again.
            pendingAction = "";
        }

    }

    @Override
    public void onResponse(EngineResponse engineResponse) {
        HashMap<String, Object> response = (HashMap<String, Object>) engineResponse.getResponse();
        MapConfigReader configReader = new MapConfigReader(response);
        // When is_login_mod reads false, the login dialog opens and no callback gets this answer;
        // otherwise the stored callback, if set, gets the full response.
        boolean isLoginMod = StringHelper.readBoolean(true, configReader, "is_login_mod");
        if (!isLoginMod) {
            ForumDialogs.loginModDialog(activity, forumStatus, this).show();
        } else if (callback != null) {
            callback.onResult(engineResponse);
        }
    }

    public interface ModerationCallback {

        void onResult(EngineResponse result);

    }

}
