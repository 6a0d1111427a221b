/*
 * Runs after GalleryItemView sets a full bitmap: it reveals the photo view, hides the thumbnail
 * and drops its bitmap reference.
 */
package com.syledor.tools.image.imagedownload;

import android.view.View;

class ShowImageTask implements Runnable {

    final GalleryItemView view;

    ShowImageTask(GalleryItemView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.photoView.setVisibility(View.VISIBLE);
        view.thumbnailView.setVisibility(View.GONE);
        view.thumbnailView.setImageBitmap(null);
    }
}
