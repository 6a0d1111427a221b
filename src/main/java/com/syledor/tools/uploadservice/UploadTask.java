/*
 * Performs one upload when its Observable is subscribed, using an UploadCallbackImpl that passes
 * results to the emitter through a new UploadResult. The upload uses the preparer's nextIndex.
 * Once a start call returns without UploadException, that index is recorded in completedIndices
 * and nextIndex is advanced. An UploadException goes to the emitter as an error and leaves the
 * counter unchanged.
 */
package com.syledor.tools.uploadservice;

import android.net.Uri;

import com.syledor.tapatalkpro.bean.UploadItem;

import rx.Emitter;
import rx.functions.Action1;

class UploadTask implements Action1 {

    final UploadPreparer manager;
    final Uri uri;
    final boolean compress;
    final int maxSize;
    final UploadItem forumConfig;
    final Object data;
    final UploadSpec request;
    UploadTask(UploadPreparer manager,
               Uri uri, boolean compress, int maxSize, UploadItem forumConfig, Object data, UploadSpec request) {
        this.manager = manager;
        this.uri = uri;
        this.compress = compress;
        this.maxSize = maxSize;
        this.forumConfig = forumConfig;
        this.data = data;
        this.request = request;
    }

    @Override public void call(Object o) {
        Emitter emitter = (Emitter)o;
        UploadPreparer.UploadResult uploadResult = new UploadPreparer.UploadResult();
        Integer index = Integer.valueOf(manager.nextIndex);
        UploadAction uploadAction = new UploadAction(manager.context, manager.options.forumStatus,
                new UploadCallbackImpl(this, uploadResult, emitter));
        // When compress is set, UploadAction.upload receives maxSize and the item config;
        // otherwise startUpload receives the UploadSpec. Both are given the same data object.
        if (compress) {
            try {
                uploadAction.upload(maxSize, forumConfig, data, Integer.valueOf(manager.nextIndex));
                manager.completedIndices.add(manager.nextIndex);
                manager.nextIndex++;
            } catch (UploadAction.UploadException e) {
                emitter.onError(e);
            }
        } else {
            try {
                uploadAction.startUpload(request, data, Integer.valueOf(manager.nextIndex));
                manager.completedIndices.add(manager.nextIndex);
                manager.nextIndex++;
            } catch (UploadAction.UploadException e) {
                emitter.onError(e);
            }
        }
    }

}
