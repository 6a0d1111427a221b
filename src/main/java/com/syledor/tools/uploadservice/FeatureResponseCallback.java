/*
 * Connects an UploadFeature to the HTTP client's callback by reading the whole response body as a
 * String and handing it to uploadObject. Progress is forwarded to the listener, and errors are
 * reported as NETWROK_ERROR with failMessage, not the exception's text.
 */
package com.syledor.tools.uploadservice;

import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

class FeatureResponseCallback extends Callback {

    final UploadFeature feature;

    FeatureResponseCallback(UploadFeature feature) {
        this.feature = feature;
    }

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }

    @Override
    public void inProgress(float progress) {
        feature.listener.onProgress(progress);
    }

    @Override
    public void onError(Call call, Exception e) {
        feature.listener.onFail(UploadManager.FailType.NETWROK_ERROR, feature.failMessage);
    }

    @Override
    public void onResponse(Object response) {
        feature.uploadObject(response);
    }

}
