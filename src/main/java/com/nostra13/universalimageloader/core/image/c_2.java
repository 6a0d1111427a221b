package com.nostra13.universalimageloader.core.image;

import pl.droidsonroids.gif.GifDrawable;

/**
 * A loaded animated GIF.
 */
public class c_2 extends a_2 {

    private final GifDrawable drawable;

    public c_2(GifDrawable drawable) {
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
    public boolean b() {
        return drawable.isRecycled();
    }

    @Override
    public void a() {
        drawable.stop();
    }
}
