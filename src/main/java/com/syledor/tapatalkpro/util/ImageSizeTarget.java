package com.syledor.tapatalkpro.util;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.m.ImageTarget;

import java.lang.ref.WeakReference;

/**
 * An image load target tied to a view that draws nothing itself: the load's listener places the
 * image (for example into a text's image spans). A width or height of 0 loads the image at its
 * own size. The view is held weakly; once it is gone the load counts as collected.
 */
public class ImageSizeTarget implements ImageTarget {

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
    public ViewScaleType getScaleType() {
        return ViewScaleType.FIT_INSIDE;
    }

    @Override
    public View getWrappedView() {
        return viewRef.get();
    }

    @Override
    public boolean isCollected() {
        return viewRef.get() == null;
    }

    @Override
    public int getId() {
        View view = viewRef.get();
        return view == null ? super.hashCode() : view.hashCode();
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        return true;
    }

    @Override
    public boolean setImageResult(com.nostra13.universalimageloader.core.image.ImageResult bitmap) {
        return true;
    }
}
