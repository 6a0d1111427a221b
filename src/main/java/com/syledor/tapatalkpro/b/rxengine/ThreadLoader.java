/*
 * Loads one thread or announcement through a single TapatalkEngine bound to this object and
 * delivers a parsed Topic or an error to a ThreadLoadListener. Each request method first stores
 * the listener and the engine method name in fields, resets the loading flag and then executes.
 * onResponse reads those fields when the reply arrives, so starting a second request before the
 * first is answered makes both replies use the latest listener and action. Replies are ignored
 * once the Activity held by the weak reference has been collected.
 */
package com.syledor.tapatalkpro.b.rxengine;

import android.app.Activity;
import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import androidx.core.app.AppHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads topics/threads from the forum API.
 */
public class ThreadLoader implements EngineCallback {

    public interface ThreadLoadListener {
        void onTopicLoaded(Topic topic);
        void onThreadError(boolean noPermission, String errorMessage);
    }

    private TapatalkEngine engine;
    private String action;
    private boolean loading;
    private ForumStatus forumStatus;
    /**
     * A weak reference lets the Activity be collected while a request is still pending.
     */
    private WeakReference<Activity> activityRef;
    private ThreadLoadListener listener;

    public ThreadLoader(ForumStatus forumStatus, Activity activity) {
        this.forumStatus = forumStatus;
        this.activityRef = new WeakReference<>(activity);
        // The engine is created once and reused by every request method.
        this.engine = new TapatalkEngine(this, this.forumStatus, activity, null);
    }

    public void getAnnouncement(String forumId, ThreadLoadListener listener) {
        this.listener = listener;
        this.action = "get_announcement";
        // Sets the same field that setDone writes, so isDone reads false until the engine reports
        // completion.
        loading = false;
        List<Object> list = new ArrayList<>();
        list.add(forumId);
        engine.execute("get_announcement", list);
    }

    public void getThreadByUnread(String topicId, int loadMorePosition, ThreadLoadListener listener) {
        this.listener = listener;
        this.action = "get_thread_by_unread";
        loading = false;
        List<Object> list = new ArrayList<>();
        list.add(topicId);
        list.add(loadMorePosition);
        // A trailing true is appended only when the forum supports BBCode.
        if (forumStatus.isSupportBBCode()) list.add(true);
        engine.execute("get_thread_by_unread", list);
    }

    public void getThread(String forumId, int startNum, int limitNum, ThreadLoadListener listener) {
        this.listener = listener;
        this.action = "get_thread";
        loading = false;
        List<Object> list = new ArrayList<>();
        list.add(forumId);
        list.add(startNum);
        list.add(limitNum);
        if (forumStatus.isSupportBBCode()) list.add(true);
        engine.execute("get_thread", list);
    }

    public void getThreadByPost(String postId, int loadMorePosition, ThreadLoadListener listener) {
        this.listener = listener;
        this.action = "get_thread_by_post";
        loading = false;
        List<Object> list = new ArrayList<>();
        list.add(postId);
        list.add(loadMorePosition);
        if (forumStatus.isSupportBBCode()) list.add(true);
        engine.execute("get_thread_by_post", list);
    }

    @Override
    public void onResponse(EngineResponse engineResponse) {
        // Once the Activity is gone the reply is dropped and the listener is never called.
        if (activityRef.get() == null) return;
        Context mContext = activityRef.get();
        if (engineResponse.isSuccess() && engineResponse.getResponse() != null) {
            HashMap result = (HashMap) engineResponse.getResponse();
            MapConfigReader mapConfigReader = new MapConfigReader(result);
            // The default of true means a reply without the result key is treated as success.
            boolean checkSuccess = mapConfigReader.getBoolean("result", true);
            if (checkSuccess) {
                Topic mTopic = Topic.createTopicBean(result, mContext, forumStatus);
                // The stored action field decides whether the Topic is flagged as an announcement.
                if ("get_announcement".equals(action)) {
                    mTopic.setAnn(true);
                }
                listener.onTopicLoaded(mTopic);
            } else {
                // When result_text is missing, neither listener method is called for a failed
                // result.
                if (result.get("result_text") != null) {
                    String errorMessage = "";
                    if (result.get("result_text") instanceof byte[]) {
                        // byte[] text is decoded with the platform default charset; a String is
                        // used as is, and any other type leaves the message empty.
                        errorMessage = new String((byte[]) result.get("result_text"));
                    }
                    if (result.get("result_text") instanceof String) {
                        errorMessage = (String) result.get("result_text");
                    }
                    // noPermission is true only when the engine's result reason equals 4098.
                    boolean noPermission = engineResponse.getResultReason() == 4098;
                    listener.onThreadError(noPermission, errorMessage);
                }
            }
        } else {
            // A transport failure is reported only when the engine supplies a non-empty error
            // message; otherwise the listener hears nothing.
            if (!StringUtils.isEmpty(engineResponse.getErrorMessage())) {
                boolean noPermission = engineResponse.getResultReason() == 4098;
                listener.onThreadError(noPermission, engineResponse.getErrorMessage());
            }
        }
    }

    @Override
    public void setDone(boolean done) {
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

    /**
     * Returns the engine method name of the most recent request, or null before any request has
     * been made.
     */
    public String getAction() {
        return action;
    }
}
