/*
 * Wraps a GifDrawable as an ImageResult, taking its size from the drawable's intrinsic dimensions
 * and its recycled state from the drawable.
 */
package com.nostra13.universalimageloader.core.image;

import pl.droidsonroids.gif.GifDrawable;

/**
 * A loaded animated GIF.
 */
public class GifResult extends ImageResult {

    /**
     * Must be non-null: unlike BitmapResult, every accessor here dereferences it without a check.
     */
    private final GifDrawable drawable;

    public GifResult(GifDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public GifDrawable getValue() {
        return drawable;
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public boolean isRecycled() {
        return drawable.isRecycled();
    }

    @Override
    public void stopAnimation() {
        drawable.stop();
    }
}
