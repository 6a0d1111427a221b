/*
 * Receives a list of gallery items and opens the gallery activity at the index held in
 * position[0]. An empty list opens nothing, and errors and completion are ignored.
 */
package com.syledor.tapatalkpro.chat;

import com.syledor.tools.gallery.TKGalleryActivity;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;

import rx.Subscriber;

class GalleryOpenSubscriber extends Subscriber {

    final ChatMessageAdapter adapter;
    /**
     * One-element array read only in onNext, so the holder can set the index after construction.
     */
    final int[] position;

    GalleryOpenSubscriber(ChatMessageAdapter adapter, int[] position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(Object o) {
        ArrayList gallery = (ArrayList) o;
        if (!StringUtils.isCollectionEmpty(gallery)) {
            TKGalleryActivity.startGallery(adapter.activity, gallery, position[0]);
        }
    }
}
