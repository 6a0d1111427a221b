/*
 * Adapts an ImageView to the image loader's ImageTarget interface, holding the view only through a
 * weak reference. Size and scale type are fixed when the adapter is constructed rather than read
 * from the view. Each setter checks the reference first and returns false once the view is gone.
 */
package com.syledor.tapatalkpro.photo_selector.loader;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.syledor.tools.AvatarUrlBuilder;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class ImageViewAware implements com.nostra13.universalimageloader.core.m.ImageTarget {

		private Reference<ImageView> viewRef;
		private ImageSize imageSize;
		private ViewScaleType scaleType;
		
		/**
		 * Constructor. <br />
		 * <b>Note:</b> View is stored by {@linkplain Reference weak reference}.
		 * 
		 * @param imageView
		 *            {@link ImageView} which should display image
		 */
		public ImageViewAware(ImageView imageView, ImageSize imageSize, ViewScaleType viewScaleType) {
			this.viewRef = new WeakReference<ImageView>(imageView);
			this.imageSize = imageSize;
			this.scaleType = viewScaleType;
		}
		
		@Override
		public boolean isCollected() {

			Reference<ImageView> temp = this.viewRef;
			if (null == temp || null == temp.get()) {
				return true;
			} else {
				return false;
			}

		}

		@Override
		public int getId() {
			Reference<ImageView> temp = this.viewRef;
			if (null == temp) {
				// Once the view is collected, the id falls back to this wrapper's own hash, which
				// differs from the id the live view produced.
				return super.hashCode();
			} else {
				View view = temp.get();
				if (null == view) {
					return super.hashCode();
				} else {
					return view.hashCode();
				}
			}
		}

		@Override
		public int getWidth() {
			return this.imageSize.getWidth();
		}

		@Override
		public int getHeight() {
			return this.imageSize.getHeight();
		}

		@Override
		public ViewScaleType getScaleType() {
			return this.scaleType;
		}

		@Override
		public View getWrappedView() {
			// Returns null after the view has been collected.
			return this.viewRef.get();
		}

		@Override
		public boolean setImageDrawable(Drawable drawable) {
			Reference<ImageView> temp = this.viewRef;
			if (null != temp && null != temp.get()) {
				ImageView imageView = temp.get();
				imageView.setImageDrawable(drawable);
				return true;
			} else {
				return false;
			}
		}

		@Override
		public boolean setImageResult(com.nostra13.universalimageloader.core.image.ImageResult result) {
			Reference<ImageView> temp = this.viewRef;
			if (null != temp && null != temp.get()) {
				// Drawing the loader's result into the view is left to
				// AvatarUrlBuilder.displayImage.
				AvatarUrlBuilder.displayImage(temp.get(), result);
				return true;
			} else {
				return false;
			}
		}
		

}
