package com.nostra13.universalimageloader.core.m;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/**
 * A target with no view. It only supplies size and scale type, and every set call reports success
 * without drawing.
 */
public class c_2 implements a_2 {

	protected final String a;
	protected final com.nostra13.universalimageloader.core.assist.ImageSize b;
	protected final ViewScaleType c;

	public c_2(String imageUri, com.nostra13.universalimageloader.core.assist.ImageSize imageSize, ViewScaleType scaleType) {
		// A null size or scale type is rejected here, but a null uri is allowed.
		if (imageSize == null) throw new IllegalArgumentException("imageSize must not be null");
		if (scaleType == null) throw new IllegalArgumentException("scaleType must not be null");

		a = imageUri;
		b = imageSize;
		c = scaleType;
	}

	@Override
	public int getWidth() {
		return b.getWidth();
	}

	@Override
	public int getHeight() {
		return b.getHeight();
	}

	@Override
	public ViewScaleType c() {
		return c;
	}

	@Override
	public View a() {
		return null;
	}

	@Override
	public boolean b() {
		return false;
	}

	@Override
	public int getId() {
		// Targets with the same uri share an id. Without a uri, each instance uses its own
		// identity hash.
		return TextUtils.isEmpty(a) ? super.hashCode() : a.hashCode();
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
