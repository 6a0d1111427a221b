package com.syledor.tools;

import android.app.Activity;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.bean.ForumStatus;

/**
 * A forum page inside a host screen: it gets the host's events, learns when the host's action bar
 * is ready and is told when a refresh starts and ends.
 */
public interface EventHandler {

    void onEvent(int action, Object data);

    void onActionBarReady(BaseActivity baseActivity);

    ForumStatus getForumStatus();

    Activity getActivityHost();

    void onRefreshStart();

    void onRefreshEnd();
}
