/*
 * Wraps JSON requests to the directory service behind ResponseCallback listeners. Each public
 * request method builds a zhy RequestCall, applies timeoutMillis when it is set, and runs the call
 * through the shared OkDirectoryHttpUtils client. Asynchronous methods deliver on the main thread
 * and the sync methods on the caller's thread. asyncParseData runs listener.convert, and onSuccess
 * receives the converted value. Each failure goes to handleError, which sends a tracking event and
 * then either repeats the same kind of request on a mapped host or calls listener.onFailure.
 */
package com.syledor.tools.net.net.okhttp;

import android.content.Context;

import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tools.json.NetworkClient.ResponseCallback;
import com.syledor.tools.tracking.TapatalkTracker;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.OtherRequestBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import java.net.URI;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

import common.base.util.helper.MapHelper;

public class OkTkAjaxAction {
    /**
     * Names the request kind, so handleError can reissue the same kind after a failure; the Sync
     * values retry synchronously.
     */
    enum Action {
        GetObject, GetArray, PostObject, PostArray, DeleteObject, PutObject,
        SyncGetObject, SyncPostObject, SyncGetArray
    }

    /**
     * Off by default; while false, handleError only tracks a failure and reports it to the
     * listener.
     */
    private boolean hostMappingEnabled=false;

    /**
     * Sends a DELETE with no form params. The JSON object response is converted by
     * listener.convert, or passed through as is when there is no listener.
     */
    public void deleteObject(final String url, final ResponseCallback listener) {
        RequestCall request = new OtherRequestBuilder("DELETE").url(url).build();
        // A timeoutMillis of 0 or less leaves the client's own timeouts; otherwise the write and
        // read limits both get the same value. The other request methods repeat this step.
        if (timeoutMillis > 0) {
            request.writeTimeOut(timeoutMillis);
            request.readTimeOut(timeoutMillis);
        }
        request.execute(OkDirectoryHttpUtils.getInstance(mAppContext), new AbstractJsonObjectCallback() {
            @Override
            public Object asyncParseData(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                if (listener != null)
                    return listener.convert(jsonObject);
                return jsonObject;
            }

            @Override
            public void onError(Call call, Exception e) {
                // handleError is reached only when a listener exists, so the listener it receives
                // from these callbacks is never null.
                if (listener != null)
                    handleError(url, null, Action.DeleteObject, listener, call, e);
            }

            @Override
            public void onResponse(Object convertErrorMsg) {
                if (listener != null)
                    listener.onSuccess(convertErrorMsg);
            }
        });
    }

    /**
     * Like getObject, but the body is parsed as a JSONArray before conversion.
     */
    public void getArray(final String url, final ResponseCallback listener) {
        RequestCall request = new GetBuilder().url(url).build();
        if (timeoutMillis > 0) {
            request.writeTimeOut(timeoutMillis);
            request.readTimeOut(timeoutMillis);
        }
        request.execute(OkDirectoryHttpUtils.getInstance(mAppContext), new AbstractJsonArrayCallback() {
            @Override
            public Object asyncParseData(Object object) {
                JSONArray jsonArray = (JSONArray) object;

                if (listener != null) {
                    return listener.convert(jsonArray);
                }

                return jsonArray;
            }

            @Override
            public void onResponse(Object convertErrorMsg) {
                if (listener != null) {
                    listener.onSuccess(convertErrorMsg);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (listener != null)
                    handleError(url, null, Action.GetArray, listener, call, e);
            }
        });
    }

    /**
     * Asynchronous GET; its callbacks run on the main thread because OkDirectoryHttpUtils.execute
     * posts them there.
     */
    public void getObject(String url, final ResponseCallback listener) {
        RequestCall request = new GetBuilder().url(url).build();
        if (timeoutMillis > 0) {
            request.writeTimeOut(timeoutMillis);
            request.readTimeOut(timeoutMillis);
        }
        request.execute(OkDirectoryHttpUtils.getInstance(mAppContext), new AbstractJsonObjectCallback() {
            @Override
            public Object asyncParseData(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                if (listener != null)
                    return listener.convert(jsonObject);
                return jsonObject;
            }

            @Override
            public void onError(Call call, Exception e) {
                if (listener != null) {
                    handleError(url, null, Action.GetObject, listener, call, e);
                }
            }

            @Override
            public void onResponse(Object convertErrorMsg) {
                if (listener != null) {
                    listener.onSuccess(convertErrorMsg);
                }
            }
        });
    }

    /**
     * Handles one failure: first a tracking event, then either a retry on a mapped host or
     * listener.onFailure, but not both. The switch below covers all nine Action values. params is
     * null for the GET and DELETE actions.
     */
    final void handleError(String url, HashMap<String, String> params, Action action, final ResponseCallback listener, Call call, Exception e) {
        // get(host) finds a retry target for the http host. The tracking below treats a host found
        // among the values as a request that was already a retry.
        HashMap<String, String> hostMapping = MapHelper.mapOf("http://apis.forum-host.example","https://search.forum-host.example");
        // Tracking sits in its own try block, so any exception thrown there is swallowed and the
        // retry or onFailure below still happens.
        try {
            // When the URL contains the user-info path, that path is used as method as it stands.
            String method = "api/user/info/";
            if (!call.request().url().toString().contains("api/user/info/")) {
                if ("GET".equalsIgnoreCase(call.request().method())) {
                    method = call.request().url().toString().replaceAll(".*?\\.com/?(.*?)\\?.*", "$1");
                } else if ("POST".equalsIgnoreCase(call.request().method())) {
                    method = call.request().url().toString().replaceAll(".*?\\.com/?(.*?)", "$1");
                } else {
                    method = null;
                }
            }
            java.util.HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("host", call.request().url().host());
            if (method != null)
                hashMap.put("method", method);
            hashMap.put("uid", String.valueOf(UserSession.getInstance().getUid()));
            hashMap.put("username", String.valueOf(UserSession.getInstance().getUsername()));
            hashMap.put("reason", e.toString());

            TapatalkTracker.TrackerType trackerType = TapatalkTracker.TrackerType.ALL;
            // A failing request whose scheme and host is a mapping target is tracked under the
            // retry event name; any other failure is tracked under the directory error name.
            if (hostMapping.containsValue(call.request().url().scheme()+"://"+call.request().url().host()))
                TapatalkTracker.getInstance().trackMap("dev_director_retry_request_error", hashMap);
            else
                TapatalkTracker.getInstance().trackMap("dev_directory_request_error", hashMap);
        } catch (Exception ex) {
        }
        // Retry the request on the mapped host when one is configured for this host
        if (hostMappingEnabled) {
            String host;
            try {
                // URI.create throws IllegalArgumentException on a malformed URL. host then stays
                // null, the lookup below finds nothing, and onFailure is called.
                URI uri = URI.create(url);
                host = uri.getScheme()+"://"+uri.getHost();
            } catch (IllegalArgumentException ex) {
                host = null;
            }
            String alternativeHost = hostMapping.get(host);
            if (alternativeHost != null) {
                String mappedUrl = url.replace(host, alternativeHost);
                // Each case reissues the original kind of request and returns, which skips
                // listener.onFailure for this failure; the retry's own callbacks report the
                // outcome.
                switch (action) {
                    // Sync retries run on this thread inside the failed call's error path, so the
                    // original sync method returns only after the retry has finished.
                    case SyncGetObject:
                        syncGetObject(mappedUrl,listener);
                        return;
                    case SyncPostObject:
                        syncPostObject(mappedUrl,params,listener);
                        return;
                    case SyncGetArray:
                        syncGetArray(mappedUrl,listener);
                        return;
                    case PostArray:
                        {
                            RequestCall request = new PostFormBuilder().url(mappedUrl).params(params).build();
                            if (timeoutMillis > 0) {
                                request.writeTimeOut(timeoutMillis);
                                request.readTimeOut(timeoutMillis);
                            }
                            request.execute(OkDirectoryHttpUtils.getInstance(mAppContext), new PostArrayCallback(this,listener,mappedUrl,params));
                        }
                        return;
                    // The PUT is rebuilt with PutObjectCallback, which sends any further failure
                    // back into handleError.
                    case PutObject:
                        {
                            RequestCall request = new OtherRequestBuilder("PUT").url(mappedUrl).build();
                            if (timeoutMillis > 0) {
                                request.writeTimeOut(timeoutMillis);
                                request.readTimeOut(timeoutMillis);
                            }
                            request.execute(OkDirectoryHttpUtils.getInstance(mAppContext), new PutObjectCallback(this, listener, mappedUrl));
                        }
                        return;
                    case PostObject:
                        postObject(mappedUrl,params,listener);
                        return;
                    case DeleteObject:
                        deleteObject(mappedUrl,listener);
                        return;
                    case GetArray:
                        getArray(mappedUrl,listener);
                        return;
                    case GetObject:
                        getObject(mappedUrl,listener);
                        return;
                }
            }
        }
        // Reached when mapping is disabled, or when the URL's host has no mapped counterpart.
        if (listener!=null) {
            listener.onFailure(call,e);
        }
    }

    /**
     * Blocks the caller: the form POST, the conversion and then onSuccess or handleError all run
     * on this thread before the method returns.
     */
    public void syncPostObject(final String url, final HashMap<String, String> params, final ResponseCallback listener) {
        RequestCall request = new PostFormBuilder().url(url).params(params).build();
        if (timeoutMillis > 0) {
            request.writeTimeOut(timeoutMillis);
            request.readTimeOut(timeoutMillis);
        }
        request.syncExecute(OkDirectoryHttpUtils.getInstance(mAppContext), new AbstractJsonObjectCallback() {
            @Override
            public Object asyncParseData(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                if (listener != null)
                    return listener.convert(jsonObject);
                return jsonObject;
            }

            @Override
            public void onError(Call call, Exception e) {
                if (listener != null)
                    handleError(url, params, Action.SyncPostObject, listener, call, e);
            }

            @Override
            public void onResponse(Object convertErrorMsg) {
                if (listener != null) {
                    listener.onSuccess(convertErrorMsg);
                }
            }
        });
    }

    /**
     * Asynchronous form POST. params are kept in the callback so a retry in handleError can send
     * them again.
     */
    public void postObject(final String url, final HashMap<String, String> params, final ResponseCallback listener) {
        RequestCall request = new PostFormBuilder().url(url).params(params).build();
        if (timeoutMillis > 0) {
            request.writeTimeOut(timeoutMillis);
            request.readTimeOut(timeoutMillis);
        }
        request.execute(OkDirectoryHttpUtils.getInstance(mAppContext), new AbstractJsonObjectCallback() {
            @Override
            public Object asyncParseData(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                if (listener != null)
                    return listener.convert(jsonObject);
                return jsonObject;
            }

            @Override
            public void onError(Call call, Exception e) {
                if (listener != null)
                    handleError(url, params, Action.PostObject, listener, call, e);
            }

            @Override
            public void onResponse(Object convertErrorMsg) {
                if (listener != null) {
                    listener.onSuccess(convertErrorMsg);
                }
            }
        });
    }

    /**
     * Blocking GET whose conversion and listener calls run on the calling thread.
     */
    public void syncGetObject(String url, final ResponseCallback listener) {
        RequestCall request = new GetBuilder().url(url).build();
        if (timeoutMillis > 0) {
            request.writeTimeOut(timeoutMillis);
            request.readTimeOut(timeoutMillis);
        }
        request.syncExecute(OkDirectoryHttpUtils.getInstance(mAppContext), new AbstractJsonObjectCallback() {
            @Override
            public Object asyncParseData(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                if (listener != null)
                    return listener.convert(jsonObject);
                return jsonObject;
            }

            @Override
            public void onError(Call call,  Exception e) {
                if (listener != null)
                    handleError(url, null, Action.SyncGetObject, listener, call, e);
            }

            @Override
            public void onResponse(Object convertErrorMsg) {
                if (listener != null) {
                    listener.onSuccess(convertErrorMsg);
                }
            }
        });
    }

    /**
     * Blocking GET parsed as a JSONArray; delivery and any retry happen on the calling thread.
     */
    public void syncGetArray(String url, final ResponseCallback listener) {
        RequestCall request = new GetBuilder().url(url).build();
        if (timeoutMillis > 0) {
            request.writeTimeOut(timeoutMillis);
            request.readTimeOut(timeoutMillis);
        }
        request.syncExecute(OkDirectoryHttpUtils.getInstance(mAppContext), new AbstractJsonArrayCallback() {
            @Override
            public Object asyncParseData(Object object) {
                JSONArray jsonArray = (JSONArray) object;

                if (listener != null) {
                    return listener.convert(jsonArray);
                }

                return jsonArray;
            }

            @Override
            public void onResponse(Object convertErrorMsg) {
                if (listener != null) {
                    listener.onSuccess(convertErrorMsg);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (listener != null)
                    handleError(url, null, Action.SyncGetArray, listener, call, e);
            }
        });
    }

    /**
     * Holds the application context, so this object does not keep a reference to an Activity that
     * was passed in.
     */
    private Context mAppContext;
    /**
     * 0 means the client's own timeouts apply.
     */
    private long timeoutMillis = 0;

    public OkTkAjaxAction(Context context) {
        mAppContext = context.getApplicationContext();
    }

    /**
     * Takes seconds and stores milliseconds, so 15 becomes 15000. It only affects requests built
     * after the call.
     */
    public void setTimeout(long timeoutSecond) {
        this.timeoutMillis = timeoutSecond * 1000;
    }
    public void setHostMappingEnabled(boolean hostMappingEnabled) {
        this.hostMappingEnabled = hostMappingEnabled;
    }

}
