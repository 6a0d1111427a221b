/*
 * Keeps an image loader paused while a RecyclerView moves and resumes it once the list stops. A
 * drag pauses only when pauseOnScroll is set, and a fling only when pauseOnFling is set.
 */
package com.syledor.tools.image.imagedownload;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pauses the image loader while a list is dragged (pauseOnScroll) or flung (pauseOnFling) and
 * resumes it when the list comes to rest.
 */
public class ImageScrollListener extends RecyclerView.OnScrollListener {
    private final ImageLoader imageLoader;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public ImageScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // Every return to idle resumes, even when nothing was paused.
                imageLoader.resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                // If a drag starts after a fling with pauseOnScroll off, the fling's pause stays
                // in force until the list is idle.
                if (pauseOnScroll) imageLoader.pause();
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnFling) imageLoader.pause();
                break;
        }
    }
}
