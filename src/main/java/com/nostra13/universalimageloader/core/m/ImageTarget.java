package com.nostra13.universalimageloader.core.m;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/**
 * 图片以图片的形式出现时，所绑定的容器View
 *
 */
public interface ImageTarget {
	int getWidth();

	int getHeight();

	/**
	 * 缩放类型。
	 *
	 */
	ViewScaleType getScaleType();

	/**
	 * 容器控件。
	 */
	View getWrappedView();

	boolean isCollected();

	int getId();

	/**
	 * BasicImageViewTarget returns false off the main thread, and NonViewTarget always returns true.
	 */
	boolean setImageDrawable(Drawable drawable);

	boolean setImageResult(com.nostra13.universalimageloader.core.image.ImageResult bitmap);
}
