package com.syledor.tapatalkpro.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.syledor.tapatalkpro.activity.forum.ForumActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * List adapter of a forum screen that also talks to the forum: its engine answers come back to
 * onResponse, and the moderation dialogs ban a post's author through it.
 */
public abstract class BaseTopicAdapter extends BaseAdapter implements EngineCallback {
    public Activity activity;
    public ForumActivity host;
    protected TapatalkEngine engine;
    private boolean done;

    public BaseTopicAdapter(Activity activity, ForumActivity host) {
        this.activity = activity;
        this.host = host;
    }

    /**
     * Reloads the list from the forum.
     */
    public abstract void onRefresh();

    /**
     * The forum the engine talks to; null until the screen has loaded it.
     */
    protected ForumStatus getForumStatus() {
        return null;
    }

    /**
     * Bans the user by login name with the given reason. Mode 2 also deletes all of the user's
     * posts, mode 1 only bans.
     */
    public void banUser(String name, String reason, int mode) {
        ForumStatus forumStatus = getForumStatus();
        if (forumStatus == null) {
            return;
        }
        if (engine == null) {
            engine = new TapatalkEngine(this, forumStatus, activity, null);
        }
        ArrayList<Object> params = new ArrayList<>();
        try {
            params.add(name.getBytes("UTF-8"));
            params.add(mode);
            params.add((reason == null ? "" : reason).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return;
        }
        engine.call("m_ban_user", params);
    }

    @Override
    public void setDone(boolean done) {
        this.done = done;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return done;
    }
}
