// A stand-in for the okhttputils library's Callback: what a RequestCall reports to.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * parseNetworkResponse runs on the worker thread; the HttpUtils that runs the call decides on
 * which thread onResponse, onError and onAfter run.
 */
public abstract class Callback {

    private int statusCode;

    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    /**
     * Upload progress as a fraction from 0 to 1.
     */
    public void inProgress(float progress) {
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public abstract Object parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(Object response);

    /**
     * Used when a call is run without a callback: the body is closed and nothing is reported.
     */
    public static final Callback CALLBACK_DEFAULT = new Callback() {
        @Override
        public Object parseNetworkResponse(Response response) throws Exception {
            response.close();
            return null;
        }

        @Override
        public void onError(Call call, Exception e) {
        }

        @Override
        public void onResponse(Object response) {
        }
    };
}
