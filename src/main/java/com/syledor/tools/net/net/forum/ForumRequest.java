/*
 * Wraps one XML-RPC forum call: call() stores the method name and a copy of the arguments, builds
 * a fresh XmlRpcForumCall and runs it in the mode given by the CallMethod value. Results and
 * failures both reach the EngineCallback as an EngineResponse, and failures are filled in as
 * unsuccessful responses with a default error message. execute() reruns the engine, method name
 * and arguments left by the last call(), so it depends on call() having run first. Successful
 * responses started by call() also feed stats and event tracking.
 */
package com.syledor.tools.net.net.forum;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StatsHelper;
import com.syledor.tools.tracking.TapatalkTracker;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import okhttp3.Call;

public class ForumRequest {
    public String methodName;
    public XmlRpcForumCall engine;
    /**
     * Shallow copy of the arguments from the last call(), which execute() reuses.
     */
    public ArrayList params;

    /**
     * Method names whose successful responses in call() send two tracker events: the method name
     * itself and "Ads Page Track".
     */
    public static List<String> threadMethods = Arrays.asList("get_thread",
        "get_thread_by_post",
        "get_thread_by_unread",
        "get_announcement",
        "get_topic",
        "get_unread_topic",
        "get_latest_topic",
        "get_participated_topic",
        "get_subscribed_topic");

    private EngineCallback callback;
    private com.syledor.tools.net.net.okhttp.OkHttpConfig httpConfig;
    private ForumStatus forumStatus;
    private Context context;

    /**
     * Both timeouts stay zero until setTimeouts runs; call() applies them only when both are
     * nonzero, while execute() always applies them.
     */
    private int connectTimeout;

    private int readTimeout;

    public ForumRequest(EngineCallback callback, ForumStatus forumStatus, Context context, com.syledor.tools.net.net.okhttp.OkHttpConfig okHttpConfig) {
        this.callback = callback;
        this.forumStatus = forumStatus;
        // Keeps the application context rather than the caller's, so a request that outlives an
        // activity does not hold on to that activity.
        this.context = context.getApplicationContext();
        this.httpConfig = okHttpConfig;
    }

    public void setTimeouts(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Records a stats hit for the forum of the given status, but only when the current methodName
     * is in StatsHelper.trackedMethods.
     */
    public void cacheForumStatus(ForumStatus forumStatus) {
        if(StatsHelper.trackedMethods.contains(methodName)) {
            StatsHelper.getInstance().track(context, forumStatus.tapatalkForum);
        }
    }

    public void execute(TapatalkEngine.CallMethod callMethod) {
        // Forum engine, mainly xmlrpc call
        try {
            // Rebuilds the request on the engine made by the previous call(); with no prior
            // call(), engine is null and the resulting exception is only printed.
            engine.buildRequest(methodName, params.toArray());
            engine.setTimeouts(connectTimeout, readTimeout);
            engine.setListener(new XmlRpcForumCall.ResponseListener() {
                @Override
                public void onResponse(EngineResponse engineResponse) {
                    if (callback != null) {
                        callback.onResponse(engineResponse);
                    }
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    EngineResponse<?> engineResponse = new EngineResponse();
                    engineResponse.setMethod(methodName);
                    engineResponse.setErrorMessage(EngineResponse.defaultErrorMsg(context, methodName, forumStatus.tapatalkForum, e));
                    engineResponse.setSuccess(false);
                    // Interrupted I/O, execution and timeout exceptions get result reason 4097;
                    // any other exception leaves the reason at its default.
                    if (e instanceof InterruptedIOException || e instanceof ExecutionException || e instanceof TimeoutException) {
                        engineResponse.setResultReason(4097);
                    }
                    if (callback != null) {
                        callback.onResponse(engineResponse);
                    }
                }
            });
            // Any value other than ASNC, including null, runs the engine with SNC.
            if (TapatalkEngine.CallMethod.ASNC == callMethod) {
                engine.execute(TapatalkEngine.CallMethod.ASNC);
            } else {
                engine.execute(TapatalkEngine.CallMethod.SNC);
            }

        } catch (Exception e) {
            // Setup errors here are only printed, so unlike in call() the callback receives
            // nothing.
            e.printStackTrace();
        }
    }


    public void call(String methodName, ArrayList list, String forumEngineUrl, TapatalkEngine.CallMethod callMethod) {// xmlrpc call
        this.methodName = methodName;
        // The old list is cleared before it is replaced by a clone of the new one, so params never
        // shares the caller's list object.
        if(params != null) {
            params.clear();
        }
        params = (ArrayList) list.clone();

        engine = new XmlRpcForumCall(context, forumStatus, forumEngineUrl, callback, httpConfig);
        // A zero in either timeout leaves the engine's timeouts as its constructor set them.
        if(connectTimeout != 0 && readTimeout != 0) {
            engine.setTimeouts(connectTimeout, readTimeout);
        }
        try {
            engine.buildRequest(methodName, list.toArray());
            engine.setListener(new XmlRpcForumCall.ResponseListener() {
                @Override
                public void onResponse(EngineResponse engineResponse) {
                    // On success the order is stats first, then tracker events for threadMethods,
                    // then the callback.
                    cacheForumStatus(forumStatus);
                    // The field is read when the response arrives, so a later call() on the same
                    // request changes which name is checked and tracked.
                    if (threadMethods.contains(ForumRequest.this.methodName)) {
                        TapatalkTracker.getInstance().trackEvent(ForumRequest.this.methodName);
                        TapatalkTracker.getInstance().trackEvent("Ads Page Track");
                    }
                    if (callback != null) {
                        callback.onResponse(engineResponse);
                    }
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    EngineResponse<?> engineResponse = new EngineResponse();
                    engineResponse.setMethod(ForumRequest.this.methodName);
                    engineResponse.setErrorMessage(EngineResponse.defaultErrorMsg(context, ForumRequest.this.methodName, forumStatus.tapatalkForum, e));
                    engineResponse.setSuccess(false);
                    if (e instanceof InterruptedIOException || e instanceof ExecutionException || e instanceof TimeoutException) {
                        engineResponse.setResultReason(4097);
                    }
                    if (callback != null) {
                        callback.onResponse(engineResponse);
                    }
                }
            });
            if (TapatalkEngine.CallMethod.ASNC == callMethod) {
                engine.execute(TapatalkEngine.CallMethod.ASNC);
            } else {
                engine.execute(TapatalkEngine.CallMethod.SNC);
            }

        } catch (Exception e) {
            // A failure while building or starting the request becomes an unsuccessful
            // EngineResponse, so the callback still gets an answer, though without the 4097
            // reason.
            e.printStackTrace();
            EngineResponse<?> engineResponse = new EngineResponse();
            engineResponse.setMethod(methodName);
            engineResponse.setErrorMessage(EngineResponse.defaultErrorMsg(context, methodName, forumStatus.tapatalkForum, e));
            engineResponse.setSuccess(false);
            if (callback != null)
                callback.onResponse(engineResponse);
        }
    }

    /**
     * Returns false before the first call(), and afterwards asks the most recent engine.
     */
    public synchronized boolean isRunning() {
        if(engine != null) {
            return engine.isRunning();
        }
        return false;
    }
}
