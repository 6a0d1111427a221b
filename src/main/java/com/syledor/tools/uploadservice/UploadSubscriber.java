/*
 * Receives the compressed image stream and uploads its bytes through the feature under the
 * manager's current id. The compressor is released after the upload, and also on error, when the
 * callback gets the generic upload-failure message.
 */
package com.syledor.tools.uploadservice;

import com.syledor.tools.image.ImageCompressor;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.ByteArrayOutputStream;

import rx.Subscriber;

class UploadSubscriber extends Subscriber {

    final UploadManager manager;
    final UploadManager.UploadCallback callback;
    final UploadFeature feature;
    final ImageCompressor compressor;

    UploadSubscriber(UploadManager manager,
                     UploadManager.UploadCallback callback,
                     UploadFeature feature,
                     ImageCompressor compressor
    ) {
        this.manager = manager;
        this.callback = callback;
        this.feature = feature;
        this.compressor = compressor;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        callback.onFail(UploadManager.FailType.DEFAULT, manager.context.getString(R.string.NewPostAdapter_upload_fail));
        compressor.release();
    }

    @Override
    public void onNext(Object data) {
        ByteArrayOutputStream outputStream = (ByteArrayOutputStream) data;
        if (outputStream != null) {
            // The id is added to activeIds and advanced after every onNext, even when the stream
            // is null and nothing was uploaded, so each emission gets its own id.
            feature.uploadBytes(outputStream.toByteArray(), Integer.valueOf(manager.nextId));
            compressor.release();
        }
        manager.activeIds.add(manager.nextId);
        manager.nextId++;
    }

}
