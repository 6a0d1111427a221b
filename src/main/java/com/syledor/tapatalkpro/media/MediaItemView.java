package com.syledor.tapatalkpro.media;

import android.view.View;

/**
 * A view of a post's media (image, video thumbnail) that loads its content when shown and frees
 * it when recycled.
 */
public interface MediaItemView {

    /** Frees the loaded content. */
    void recycle();

    /** Loads and shows the content. */
    void display();

    /** The view that shows the media. */
    View getDisplayedView();
}
