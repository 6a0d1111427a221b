package com.nostra13.universalimageloader.core.image;

import android.graphics.Bitmap;

/**
 * A loaded still image.
 */
public class b_2 extends a_2 {

    private final Bitmap bitmap;

    public b_2(Bitmap bitmap) {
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
    public boolean b() {
        return bitmap == null || bitmap.isRecycled();
    }

    @Override
    public void a() {
    }
}
