/*
 * Bridges the HTTP client's callback to an UploadFeature. The body is read as a String and passed
 * to the feature's uploadObject, progress goes to its listener, and any request error becomes
 * NETWROK_ERROR with the feature's failMessage.
 */
package com.syledor.tools.uploadservice;

import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

class FeatureProgressCallback extends Callback {

    final UploadFeature feature;

    FeatureProgressCallback(UploadFeature feature) {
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
