package com.nostra13.universalimageloader.core.n;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * 图片下载监听器
 *
 */
public interface a_2 {
	/**
	 * The overloads differ by arity. The three-argument forms report failure or completion.
	 */
	void a(String imageUri, View view);

	/** 图片下载失败 */
	void a(String imageUri, View view, FailReason failReason);

	/** 图片下载完成 */
	void a(String imageUri, View view, com.nostra13.universalimageloader.core.image.ImageResult loadedImage);

	void b(String imageUri, View view);
}
