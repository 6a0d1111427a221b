/*
 * Describes a display target that has no view: its size and scale type are fixed at construction,
 * there is no wrapped view, and it is never reported as collected. Both setters report success
 * without displaying anything.
 */
package com.nostra13.universalimageloader.core.m;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

public class NonViewTarget implements ImageTarget {

	protected final String imageUri;
	protected final com.nostra13.universalimageloader.core.assist.ImageSize imageSize;
	protected final ViewScaleType scaleType;

	public NonViewTarget(String imageUri, com.nostra13.universalimageloader.core.assist.ImageSize imageSize, ViewScaleType scaleType) {
		// Both arguments are required because getWidth, getHeight and getScaleType read them
		// without null checks.
		if (imageSize == null) throw new IllegalArgumentException("imageSize must not be null");
		if (scaleType == null) throw new IllegalArgumentException("scaleType must not be null");

		this.imageUri = imageUri;
		this.imageSize = imageSize;
		this.scaleType = scaleType;
	}

	@Override
	public int getWidth() {
		return imageSize.getWidth();
	}

	@Override
	public int getHeight() {
		return imageSize.getHeight();
	}

	@Override
	public ViewScaleType getScaleType() {
		return scaleType;
	}

	@Override
	public View getWrappedView() {
		return null;
	}

	@Override
	public boolean isCollected() {
		return false;
	}

	@Override
	public int getId() {
		// A null or empty URI falls back to the object's identity hash, so each such target gets
		// its own id; equal URIs share one id.
		return TextUtils.isEmpty(imageUri) ? super.hashCode() : imageUri.hashCode();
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
