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
 * loaded image is shown through a(Drawable), which subclasses implement for their kind of view.
 */
public abstract class d_2 implements a_2 {

    protected Reference<View> a;

    public d_2(View view) {
        if (view == null) throw new IllegalArgumentException("view must not be null");
        a = new WeakReference<>(view);
    }

    @Override
    public int getWidth() {
        View view = a.get();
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
        View view = a.get();
        if (view == null) return 0;
        int height = view.getHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (height <= 0 && params != null && params.height > 0) {
            height = params.height;
        }
        return height;
    }

    @Override
    public ViewScaleType c() {
        return ViewScaleType.CROP;
    }

    @Override
    public View a() {
        return a.get();
    }

    /** Whether the view is gone (collected). */
    @Override
    public boolean b() {
        return a.get() == null;
    }

    @Override
    public int getId() {
        View view = a.get();
        return view == null ? super.hashCode() : view.hashCode();
    }

    @Override
    public abstract boolean a(Drawable drawable);

    /** Shows a loaded image: a bitmap as a BitmapDrawable, a GIF as its drawable. */
    @Override
    public boolean a(com.nostra13.universalimageloader.core.image.ImageResult result) {
        View view = a.get();
        if (view == null || result == null) return false;
        Object value = result.getValue();
        if (value instanceof Bitmap) {
            return a(new BitmapDrawable(view.getResources(), (Bitmap) value));
        }
        return a((Drawable) value);
    }
}
