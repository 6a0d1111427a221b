/*
 * Compresses an image when an Observable is subscribed, then hands the compressor's output stream
 * to the subscriber as a single onNext value.
 */
package com.syledor.tools.uploadservice;

import com.syledor.tools.image.ImageCompressor;

import rx.Observable;
import rx.Subscriber;

class CompressOnSubscribe implements Observable.OnSubscribe {

    final UploadManager manager;
    final int maxWidth;
    final int maxHeight;
    final ImageCompressor compressor;
    final int quality;

    CompressOnSubscribe(UploadManager manager,
                        int maxWidth,
                        int maxHeight,
                        ImageCompressor compressor,
                        int quality) {
        this.manager = manager;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.compressor = compressor;
        this.quality = quality;
    }

    @Override
    public void call(Object o) {
        Subscriber subscriber = (Subscriber) o;
        // Both bounds must be non-zero to scale to fit at the given quality. If either is 0, the
        // image is instead compressed to the forum's JPEG size limit from the manager's
        // ForumStatus.
        if (this.maxWidth != 0 && this.maxHeight != 0) {
            compressor.scaleToFit(this.maxWidth, this.maxHeight, this.quality);
        } else {
            compressor.compressToLimit(manager.forumStatus.getMaxJpgSize());
        }
        subscriber.onNext(compressor.getOutputStream());
    }

}
