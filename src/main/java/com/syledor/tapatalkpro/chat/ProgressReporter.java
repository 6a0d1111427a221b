/*
 * Relays upload progress from the uploader into the upload task, which publishes it so that
 * onProgressUpdate handles it on the main thread.
 */
package com.syledor.tapatalkpro.chat;

import com.syledor.tapatalkpro.util.AvatarUploader;

class ProgressReporter implements AvatarUploader.ProgressListener {
    final ImageMessageSender.ImageUploadTask task;

    ProgressReporter(ImageMessageSender.ImageUploadTask task) {
        this.task = task;
    }
    @Override
    public void onProgress(int progress) {
        task.publishUploadProgress(progress);
    }
}
