/*
 * Carries one progress sample from UploadRequestListener to its callback's inProgress, run on
 * whatever executor the listener posts it to.
 */
package com.syledor.tools.uploadservice;

class ProgressRunnable implements Runnable {

    final UploadRequestListener listener;
    final long bytesWritten;
    final long contentLength;

    ProgressRunnable(UploadRequestListener uploadRequestListener, long bytesWritten, long contentLength) {
        this.listener = uploadRequestListener;
        this.bytesWritten = bytesWritten;
        this.contentLength = contentLength;
    }

    @Override
    public void run() {
        // Gives the fraction written, for example 512 of 2048 bytes gives 0.25. The 1.0f factor
        // forces float division, since long division would truncate to 0.
        listener.callback.inProgress(1.0f * bytesWritten / contentLength);
    }
}
