/*
 * Turns an upload's outcome into one event on the rx Emitter: each success callback fills the
 * shared UploadResult, emits it and completes the stream, so nothing follows it.
 */
package com.syledor.tools.uploadservice;

import rx.Emitter;

class UploadCallbackImpl implements UploadAction.UploadCallback {

    final UploadTask owner;
    final UploadPreparer.UploadResult result;
    final Emitter emitter;

    UploadCallbackImpl(UploadTask owner, UploadPreparer.UploadResult result, Emitter emitter) {
        this.owner = owner;
        this.result = result;
        this.emitter = emitter;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String url) {
        result.setUrl(url);
        result.setSuccess( true);
        // A plain success leaves the result unfinished; only onSuccessDetailed marks it finished.
        result.setFinished(false);
        emitter.onNext(result);
        emitter.onCompleted();
    }

    @Override
    public void onSuccessDetailed(String url, String bigUrl, String thumbUrl) {
        // The url becomes the label and the big url the subtitle.
        result.setLabel(url);
        result.setSubtitle(bigUrl);
        result.setThumbUrl(thumbUrl);
        result.setSuccess(true);
        result.setFinished(true);
        emitter.onNext(result);
        emitter.onCompleted();
    }
}
