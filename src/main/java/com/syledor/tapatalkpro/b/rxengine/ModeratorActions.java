/*
 * Sends moderator requests through one TapatalkEngine that calls back into this object, and
 * reports the outcome of a moderator login to a ModLoginListener. deletePost builds the argument
 * list for m_delete_post and executes it. onResponse reads the reply map: it reopens the moderator
 * login dialog when is_login_mod is false, and otherwise passes result and result_text to the
 * listener. onActionDone stores the forum cookies in the cache and then finishes the engine. The
 * loading field is shared state, written through setDone and read back through isDone.
 */
package com.syledor.tapatalkpro.b.rxengine;

import android.app.Activity;

import app.dialog.ForumDialogs;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.ForumCookiesCache;
import com.syledor.tapatalkpro.forum.moderator.group.ModeratorActionCallback;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Moderator-related actions (login, delete post).
 * Wraps TapatalkEngine with a simpler interface.
 */
public class ModeratorActions implements EngineCallback, ModeratorActionCallback {

    public interface ModLoginListener {
        void onLoginSuccess();
        void onLoginError(String error);
    }

    private TapatalkEngine engine;
    private boolean loading;
    private ForumStatus forumStatus;
    private Activity activity;
    private ModLoginListener listener;

    public ModeratorActions(ForumStatus forumStatus, Activity activity, ModLoginListener listener) {
        // The engine is given this object as its callback, so every reply it produces arrives in
        // onResponse below.
        this.engine = new TapatalkEngine(this, forumStatus, activity, null);
        this.forumStatus = forumStatus;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onResponse(EngineResponse engineResponse) {
        HashMap result = (HashMap) engineResponse.getResponse();
        MapConfigReader mapConfigReader = new MapConfigReader(result);
        // The default of true means a reply without is_login_mod counts as logged in; only an
        // explicit false opens the login dialog, which is handed this object as its callback.
        boolean checkSuccess = mapConfigReader.getBoolean("is_login_mod", true);
        if (!checkSuccess) {
            ForumDialogs.loginModDialog(activity, forumStatus, this).show();
        } else {
            if (mapConfigReader.getBoolean("result", MapConfigReader.defaultBoolean)) {
                listener.onLoginSuccess();
            } else {
                // An empty string is passed on when the reply has no result_text.
                String errorMessage = mapConfigReader.getString("result_text", "");
                listener.onLoginError(errorMessage);
            }
        }
    }

    @Override
    public void onActionDone() {
        // The key combines the forum URL with the user or display name, so each forum account gets
        // its own cookie entry.
        String key = CacheManager.getCookiesCacheKey(activity, forumStatus.tapatalkForum.getUrl(), forumStatus.tapatalkForum.getUserNameOrDisplayName());
        ForumCookiesCache forumCookiesCache = new ForumCookiesCache();
        // writeTime and saveForTime together mark when the entry was written and how long it is
        // meant to live.
        forumCookiesCache.writeTime = System.currentTimeMillis();
        // 30 minutes
        forumCookiesCache.saveForTime = 1800000L;
        forumCookiesCache.cookies = forumStatus.cookies;
        CacheManager.saveCookies(key, forumCookiesCache);
        // The engine is finished only after the cookies have been written to the cache.
        engine.finish();
    }

    public void deletePost(String postId, boolean isHardDelete, String reason) {
        // isDone is reset to false before the request starts.
        setDone(false);
        List<Object> list = new ArrayList<Object>();
        list.add(postId);
        // 2 requests a hard delete and 1 a soft delete.
        list.add(isHardDelete ? 2 : 1);
        if (!StringUtils.isEmpty(reason)) {
            // The reason is encoded with the platform default charset.
            list.add(reason.getBytes());
        } else {
            // An empty byte array stands in when there is no reason, so the request always carries
            // three arguments.
            list.add(new byte[0]);
        }
        engine.execute("m_delete_post", list);
    }

    @Override
    public void setDone(boolean done) {
        // The field named loading holds the done value passed in, so isDone returns exactly what
        // was last set here.
        loading = done;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return loading;
    }
}
