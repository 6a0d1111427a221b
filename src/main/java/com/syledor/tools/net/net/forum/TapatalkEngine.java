package com.syledor.tools.net.net.forum;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tools.net.net.okhttp.OkHttpConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The entry point for a forum's XML-RPC calls. Each call goes through a ForumRequest to the
 * forum's mobiquo endpoint, and its outcome reaches the callback as an EngineResponse. The
 * OkHttpConfig, when given, turns each successful result into the object the callback receives.
 */
public class TapatalkEngine {

    /**
     * ASNC queues the call and answers on the main thread; SNC runs it on the calling thread and
     * answers before the call returns.
     */
    public enum CallMethod {
        ASNC, SNC
    }

    EngineCallback callback;
    ForumStatus forumStatus;
    Context context;
    /**
     * The text the last avatar upload returned.
     */
    public String uploadResult;

    private final ForumRequest forumRequest;
    private CallMethod lastCallMethod = CallMethod.ASNC;
    private int progress;
    private int progressTotal;

    public TapatalkEngine(EngineCallback callback, ForumStatus forumStatus, Context context, OkHttpConfig okHttpConfig) {
        this.callback = callback;
        this.forumStatus = forumStatus;
        this.context = context;
        this.forumRequest = new ForumRequest(callback, forumStatus, context, okHttpConfig);
    }

    /**
     * Sends the method with these params without waiting for the reply.
     */
    public void call(String method, List params) {
        run(method, params, CallMethod.ASNC);
    }

    /**
     * The same as call.
     */
    public void execute(String method, List params) {
        run(method, params, CallMethod.ASNC);
    }

    public void callAsync(String method, List params) {
        run(method, params, CallMethod.ASNC);
    }

    /**
     * Blocks until the reply has been handed to the callback.
     */
    public void callSync(String method, List params) {
        run(method, params, CallMethod.SNC);
    }

    private void run(String method, List params, CallMethod callMethod) {
        lastCallMethod = callMethod;
        // The X-TT token slot stays empty: only the login task sends one.
        forumRequest.call(method, params == null ? new ArrayList() : new ArrayList(params), null, callMethod);
    }

    /**
     * Both values are in seconds; 0 keeps the defaults (60 s connect, 90 s read and write).
     */
    public void setTimeouts(int connectTimeout, int readTimeout) {
        forumRequest.setTimeouts(connectTimeout, readTimeout);
    }

    /**
     * The connect and read timeouts in seconds, as in setTimeouts.
     */
    public void setCallOptions(int connectTimeout, int readTimeout) {
        setTimeouts(connectTimeout, readTimeout);
    }

    /**
     * Sends the last call again, with the same method and params and the forum's current cookies,
     * the same way it was sent before. Does nothing before the first call.
     */
    public void retry() {
        if (forumRequest.engine != null) {
            forumRequest.execute(lastCallMethod);
        }
    }

    /**
     * Completes the call that waited for a moderator login by sending it again.
     */
    public void finish() {
        retry();
    }

    /**
     * Records how far a download has got, in bytes of the total.
     */
    public void reportProgress(int progress, int total) {
        this.progress = progress;
        this.progressTotal = total;
    }

    public boolean isRunning() {
        return forumRequest.isRunning();
    }
}
