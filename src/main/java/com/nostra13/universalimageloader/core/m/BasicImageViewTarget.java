/*
 * Adapts an ImageView to the image-target contract by extending ViewTarget and reaching the view
 * through the inherited viewRef, so each method first checks whether the view has been cleared.
 * Drawables are set only on the main thread. The scale type is read from the view. When the
 * inherited width or height is zero or less, the view's max size is read by reflection instead.
 */
package com.nostra13.universalimageloader.core.m;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import java.lang.reflect.Field;

/**
 * 包裹 {@link ImageView} 的容器
 *
 */
public class BasicImageViewTarget extends ViewTarget {

	/**
	 * Constructor
	 *
	 * @param imageView {@link ImageView ImageView} object
	 */
	public BasicImageViewTarget(ImageView imageView) {
		super(imageView);
	}

	/**
	 * 包裹的视图
	 *
	 * @return {@link ImageView ImageView} container
	 */
	@Override
	public ImageView getWrappedView() {
		return (ImageView) super.getWrappedView();
	}

	/**
	 * 只在主线程中设置图片，否则返回 false
	 */
	@Override
	public boolean setImageDrawable(Drawable drawable) {
		// Off the main thread nothing is set and false is returned, so the caller learns that the
		// drawable was not applied.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ImageView imageView = (ImageView) viewRef.get();
			if (imageView == null) {
				return false;
			}
			imageView.setImageDrawable(drawable);
			// Animated drawables are started right after being set, so they play without the
			// caller starting them.
			if (drawable instanceof AnimationDrawable) {
				((AnimationDrawable) drawable).start();
			}
			return true;
		}
		return false;
	}

	@Override
	public ViewScaleType getScaleType() {
		ImageView imageView = (ImageView) viewRef.get();
		if (imageView != null) {
			return ViewScaleType.fromImageView(imageView);
		}
		return super.getScaleType();
	}

	@Override
	public int getHeight() {
		int height = super.getHeight();
		// A height of zero or less from ViewTarget falls back to ImageView's mMaxHeight, and stays
		// 0 when the helper finds no usable value.
		if (height <= 0) {
			ImageView imageView = (ImageView) viewRef.get();
			if (imageView != null) {
				height = getImageViewFieldValue(imageView, "mMaxHeight");
			}
		}
		return height;
	}

	@Override
	public int getWidth() {
		int width = super.getWidth();
		if (width <= 0) {
			ImageView imageView = (ImageView) viewRef.get();
			if (imageView != null) {
				width = getImageViewFieldValue(imageView, "mMaxWidth");
			}
		}
		return width;
	}

	/**
	 * 通过反射读取 ImageView 的尺寸字段，无效时返回 0
	 */
	private static int getImageViewFieldValue(Object object, String fieldName) {
		int value = 0;
		try {
			Field field = ImageView.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			int fieldValue = (Integer) field.get(object);
			// The bounds reject 0 and Integer.MAX_VALUE, so an unlimited max size yields 0 rather
			// than a huge target size.
			if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
				value = fieldValue;
			}
		} catch (Exception e) {
			// Reflection errors such as a missing or inaccessible field are logged, and 0 is
			// returned.
			com.nostra13.universalimageloader.utils.L.e(e);
		}
		return value;
	}
}
