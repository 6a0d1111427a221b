/*
 * Wraps a Bitmap as an ImageResult and tolerates a null bitmap, which reads as 0 by 0 and as
 * already recycled.
 */
package com.nostra13.universalimageloader.core.image;

import android.graphics.Bitmap;

/**
 * A loaded still image.
 */
public class BitmapResult extends ImageResult {

    private final Bitmap bitmap;

    public BitmapResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap getValue() {
        return bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    public boolean isRecycled() {
        // Null counts as recycled, so callers that check this skip drawing a missing bitmap.
        return bitmap == null || bitmap.isRecycled();
    }

    @Override
    public void stopAnimation() {
    }
}
