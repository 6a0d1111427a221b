package com.nostra13.universalimageloader.core.m;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * A target view held weakly: its size comes from the view, or else from its layout params; a
 * loaded image is shown through setImageDrawable(Drawable), which subclasses implement for their kind of view.
 */
public abstract class ViewTarget implements ImageTarget {

    protected Reference<View> viewRef;

    public ViewTarget(View view) {
        if (view == null) throw new IllegalArgumentException("view must not be null");
        viewRef = new WeakReference<>(view);
    }

    @Override
    public int getWidth() {
        View view = viewRef.get();
        if (view == null) return 0;
        int width = view.getWidth();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (width <= 0 && params != null && params.width > 0) {
            width = params.width;
        }
        return width;
    }

    @Override
    public int getHeight() {
        View view = viewRef.get();
        if (view == null) return 0;
        int height = view.getHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (height <= 0 && params != null && params.height > 0) {
            height = params.height;
        }
        return height;
    }

    @Override
    public ViewScaleType getScaleType() {
        return ViewScaleType.CROP;
    }

    @Override
    public View getWrappedView() {
        return viewRef.get();
    }

    /** Whether the view is gone (collected). */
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
    public abstract boolean setImageDrawable(Drawable drawable);

    /** Shows a loaded image: a bitmap as a BitmapDrawable, a GIF as its drawable. */
    @Override
    public boolean setImageResult(com.nostra13.universalimageloader.core.image.ImageResult result) {
        View view = viewRef.get();
        if (view == null || result == null) return false;
        Object value = result.getValue();
        if (value instanceof Bitmap) {
            return setImageDrawable(new BitmapDrawable(view.getResources(), (Bitmap) value));
        }
        return setImageDrawable((Drawable) value);
    }
}
