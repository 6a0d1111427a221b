package com.nostra13.universalimageloader.core.m;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/**
 * 图片以图片的形式出现时，所绑定的容器View
 *
 */
public interface a_2 {
	int getWidth();

	int getHeight();

	/**
	 * 缩放类型。
	 *
	 */
	ViewScaleType c();

	/**
	 * 容器控件。
	 */
	View a();

	boolean b();

	int getId();

	/**
	 * b_2 returns false off the main thread, and c_2 always returns true.
	 */
	boolean a(Drawable drawable);

	boolean a(com.nostra13.universalimageloader.core.image.ImageResult bitmap);
}
