/*
 * Receives the image loader's start, failure, completion and cancellation events for a uri and its
 * view, and ignores each, so a subclass overrides only the events it needs.
 */
package com.nostra13.universalimageloader.core.n;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 *
 *  {@link ImageLoadListener} 的简单实现。各个方法内容为空，用于让自定义监听器的时候，无需把所有的方法全重写。
 *
 */
public class SimpleImageLoadListener implements ImageLoadListener {
	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	/**
	 * loadedImage may wrap a Bitmap or a Drawable such as an animated GIF, so an override checks
	 * getValue() before casting.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, com.nostra13.universalimageloader.core.image.ImageResult loadedImage) {

	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}
}
