package com.nostra13.universalimageloader.core.image;

/**
 * A loaded image as the app's image loader hands it on: a bitmap (BitmapResult) or a drawable such as an
 * animated GIF (GifResult).
 */
public abstract class ImageResult {

    /** The Bitmap or Drawable. */
    public abstract Object getValue();

    public abstract int getWidth();

    public abstract int getHeight();

    /** Whether the image is gone (recycled) and can't be drawn any more. */
    public abstract boolean isRecycled();

    /** Stops an animated image; a still image has nothing to stop. */
    public abstract void stopAnimation();
}
