/*
 * Callbacks for one image load, each given the uri and the view involved; on completion the image
 * arrives as an ImageResult.
 */
package com.nostra13.universalimageloader.core.n;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * 图片下载监听器
 *
 */
public interface ImageLoadListener {
	/**
	 * The load of the image has started.
	 */
	void onLoadingStarted(String imageUri, View view);

	/** 图片下载失败 */
	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	/** 图片下载完成 */
	void onLoadingComplete(String imageUri, View view, com.nostra13.universalimageloader.core.image.ImageResult loadedImage);

	/**
	 * A separate outcome from failure, passing neither a FailReason nor an image.
	 */
	void onLoadingCancelled(String imageUri, View view);
}
