/*
 * An ImageView that hands scaling and tap handling to a PhotoViewAttacher; most of its public
 * getters and setters just forward to that attacher. The view itself is put into MATRIX scaling. A
 * scale type asked for before the attacher exists, or while the view is detached, is stored in
 * pendingScaleType. The constructor or onAttachedToWindow applies it later. Setting a drawable,
 * resource or URI calls attacher.update() only while attached, so the attacher follows the new
 * image's dimensions.
 */
package com.syledor.tapatalkpro.photo_selector.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syledor.tools.gallery.IPhotoView;
import com.syledor.tools.gallery.PhotoViewAttacher;

public class PreviewImageView extends ImageView implements IPhotoView {
	
	private PhotoViewAttacher attacher;
	private ScaleType pendingScaleType;
	/**
	 * Set by the window attach and detach callbacks. While it is true, image changes skip
	 * attacher.update() and setScaleType only stores the type.
	 */
	boolean detached = false;

	public PreviewImageView(Context context) {
		
		this(context, null);
		
	}

	public PreviewImageView(Context context, AttributeSet attr) {
		
		this(context, attr, 0);
		
	}

	public PreviewImageView(Context context, AttributeSet attr, int defStyle) {
		
		super(context, attr, defStyle);
		// This calls the superclass directly because the overridden setScaleType would find the
		// attacher still null here and only store the type.
		super.setScaleType(ScaleType.MATRIX);
		attacher = new PhotoViewAttacher(this);

		// Superclass constructors can call the overridden setScaleType, for example for an XML
		// scaleType attribute, and that value lands in pendingScaleType. The field has no
		// initializer, so the value survives field initialization and is replayed here.
		if (null != pendingScaleType) {
			setScaleType(pendingScaleType);
			pendingScaleType = null;
		}
		
	}
	
	public void clearTouchListener() {
		
		// Passing null means touch events on this view no longer reach any listener set on it.
		setOnTouchListener(null);
		
	}
	
	public RectF getDisplayRect() {
		
		return attacher.getDisplayRect();
		
	}
	
	public float getMaxScale() {
		
		return attacher.getMaxScale();
		
	}
	
	public float getMidScale() {
		
		return attacher.getMidScale();
		
	}

	public float getMinScale() {
		
		return attacher.getMinScale();
		
	}
	
	public float getScale() {
		
		return attacher.getScale();
		
	}
	
	@Override
	public ScaleType getScaleType() {
		
		// Reports the attacher's scale type, not the MATRIX type set on the superclass.
		return attacher.getScaleType();
		
	}
	
	@Override
	protected void onAttachedToWindow() {
		
		super.onAttachedToWindow();
		detached = false;
		// The pending value is copied and cleared first, so setScaleType, now seeing detached
		// false, hands it to the attacher instead of storing it again.
		if (null != pendingScaleType) {
			ScaleType scaleType = pendingScaleType;
			pendingScaleType = null;
			setScaleType(scaleType);
		}
		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		
		super.onDetachedFromWindow();
		detached = true;
		
	}
	
	@Override 
	protected void onDraw(Canvas canvas) { 
	    // Any exception thrown while drawing is printed and swallowed instead of propagating out
	    // of onDraw.
	    try { 
	        super.onDraw(canvas); 
	    } catch (Exception e) { 
	        e.printStackTrace(); 
	    } 
	} 
	
	public void setAllowParentInterceptOnEdge(boolean allowParentIntercept) {
		
		attacher.setAllowParentInterceptOnEdge(allowParentIntercept);
		
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		
		super.setImageDrawable(drawable);
		// Update the attacher's dimensions
		if (null != attacher  && !detached) {
			attacher.update();
		}
		
	}

	@Override
	public void setImageResource(int resId) {
		
		super.setImageResource(resId);
		// Update the attacher's dimensions
		if (null != attacher && !detached) {
			attacher.update();
		}
		
	}

	@Override
	public void setImageURI(Uri uri) {
		
		super.setImageURI(uri);
		// Update the attacher's dimensions
		if (null != attacher && !detached) {
			attacher.update();
		}
		
	}

	public void setMaxScale(float maxScale) {
		
		attacher.setMaxScale(maxScale);
		
	}
	
	public void setMidScale(float midScale) {
		
		attacher.setMidScale(midScale);
		
	}

	public void setMinScale(float minScale) {
		
		attacher.setMinScale(minScale);
		
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		
		// Long-click listeners are registered with the attacher rather than the view's own
		// listener slot.
		attacher.setOnLongClickListener(l);
		
	}
	
	public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener) {
		
		attacher.setOnMatrixChangeListener(listener);
		
	}
	
	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		
		attacher.setOnPhotoTapListener(listener);
		
	}
	
	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		
		attacher.setOnViewTapListener(listener);
		
	}
	
	/**
	 * While the attacher is null or the view is detached, the type is only stored. The
	 * constructor and onAttachedToWindow read pendingScaleType back.
	 */
	@Override
	public void setScaleType(ScaleType scaleType) {
		
		if (null != attacher && !detached) {
			attacher.setScaleType(scaleType);
		} else {
			pendingScaleType = scaleType;
		}
		
	}
	public void setZoomable(boolean zoomable) {
		
		attacher.setZoomable(zoomable);
		
	}

}
