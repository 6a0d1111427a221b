// A stand-in for the okhttputils library's RequestCall: one request with its own timeouts.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.HttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Timeouts are in milliseconds; a value of 0 or less keeps the client's own. The okhttp Call is
 * made on the client of the HttpUtils that runs it.
 */
public class RequestCall {
    private final OkHttpRequest okHttpRequest;
    private Request request;
    private Call call;
    private long readTimeOut;
    private long writeTimeOut;
    private long connTimeOut;

    public RequestCall(OkHttpRequest request) {
        this.okHttpRequest = request;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    public Call buildCall(HttpUtils httpUtils, Callback callback) {
        request = okHttpRequest.generateRequest(callback);
        OkHttpClient client = httpUtils.getOkHttpClient();
        if (readTimeOut > 0 || writeTimeOut > 0 || connTimeOut > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (readTimeOut > 0) {
                builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            if (writeTimeOut > 0) {
                builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            }
            if (connTimeOut > 0) {
                builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            }
            client = builder.build();
        }
        call = client.newCall(request);
        return call;
    }

    /**
     * Queues the call; httpUtils reports the outcome to callback.
     */
    public void execute(HttpUtils httpUtils, Callback callback) {
        buildCall(httpUtils, callback);
        if (callback != null) {
            callback.onBefore(request);
        }
        httpUtils.execute(this, callback);
    }

    /**
     * Runs the call on the calling thread; callback is told before this returns.
     */
    public void syncExecute(HttpUtils httpUtils, Callback callback) {
        buildCall(httpUtils, callback);
        if (callback != null) {
            callback.onBefore(request);
        }
        httpUtils.syncExecute(this, callback);
    }

    public Call getCall() {
        return call;
    }

    public Request getRequest() {
        return request;
    }

    public OkHttpRequest getOkHttpRequest() {
        return okHttpRequest;
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
