/*
 * Receives byte counts from CountingRequestBody as the body is written. Each count is posted as a
 * ProgressRunnable to OkHttpUtils' delivery executor, so the callback's inProgress runs there
 * rather than on the writing thread.
 */
package com.syledor.tools.uploadservice;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.CountingRequestBody;

class UploadRequestListener implements CountingRequestBody.Listener {

    final Callback callback;

    UploadRequestListener(UploadRequest uploadRequest, Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onRequestProgress(long bytesWritten, long contentLength) {
        // Each progress event creates and posts one runnable, which holds this listener and the
        // two counts.
        OkHttpUtils.getInstance().getDelivery().post(new ProgressRunnable(this, bytesWritten, contentLength));
    }
}
