package com.syledor.tapatalkpro.util;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.m.a_2;

import java.lang.ref.WeakReference;

/**
 * An image load target tied to a view that draws nothing itself: the load's listener places the
 * image (for example into a text's image spans). A width or height of 0 loads the image at its
 * own size. The view is held weakly; once it is gone the load counts as collected.
 */
public class ImageSizeTarget implements a_2 {

    private final WeakReference<View> viewRef;
    private final int width;
    private final int height;

    public ImageSizeTarget(View view, int width, int height) {
        this.viewRef = new WeakReference<>(view);
        this.width = width;
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public ViewScaleType c() {
        return ViewScaleType.FIT_INSIDE;
    }

    @Override
    public View a() {
        return viewRef.get();
    }

    @Override
    public boolean b() {
        return viewRef.get() == null;
    }

    @Override
    public int getId() {
        View view = viewRef.get();
        return view == null ? super.hashCode() : view.hashCode();
    }

    @Override
    public boolean a(Drawable drawable) {
        return true;
    }

    @Override
    public boolean a(com.nostra13.universalimageloader.core.image.ImageResult bitmap) {
        return true;
    }
}
