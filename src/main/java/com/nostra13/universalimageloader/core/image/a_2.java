package com.nostra13.universalimageloader.core.image;

/**
 * A loaded image as the app's image loader hands it on: a bitmap (b_2) or a drawable such as an
 * animated GIF (c_2).
 */
public abstract class a_2 {

    /** The Bitmap or Drawable. */
    public abstract Object getValue();

    public abstract int getWidth();

    public abstract int getHeight();

    /** Whether the image is gone (recycled) and can't be drawn any more. */
    public abstract boolean b();

    /** Stops an animated image; a still image has nothing to stop. */
    public abstract void a();
}
