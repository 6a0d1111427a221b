// A stand-in for the okhttputils library's HttpUtils: the client holder that runs a RequestCall.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.OkHttpClient;

/**
 * Owns an OkHttpClient and runs calls built on it, either queued or on the calling thread.
 */
public interface HttpUtils {

    void execute(RequestCall requestCall, Callback callback);

    void syncExecute(RequestCall requestCall, Callback callback);

    OkHttpClient getOkHttpClient();
}
