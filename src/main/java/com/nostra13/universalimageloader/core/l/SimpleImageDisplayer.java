package com.nostra13.universalimageloader.core.l;

/**
 * 自定义的可用于设置图片到目标 {@link com.nostra13.universalimageloader.core.m.ImageTarget}中
 */
public final class SimpleImageDisplayer {

	/**
	 * Passes the bitmap to imageAware.setImageResult and discards its boolean result.
	 */
	public void display(com.nostra13.universalimageloader.core.image.ImageResult bitmap,
			com.nostra13.universalimageloader.core.m.ImageTarget imageAware) {
		imageAware.setImageResult(bitmap);

	}
}
