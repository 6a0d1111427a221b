/*
 * An image view that can release its bitmap or GIF drawable on demand, swallows drawing exceptions
 * and watches global layout while attached to a window. When a layout-change listener is set, each
 * global layout compares the view's width with the attachment's expected width. Once the two are
 * close enough, it marks the size as fixed, detaches the listener and starts the attachment's
 * image load.
 */
package com.syledor.tools.image.imagedownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.nostra13.universalimageloader.core.image.TKImageView;

import pl.droidsonroids.gif.GifDrawable;

public class TapatalkImageView extends TKImageView implements ViewTreeObserver.OnGlobalLayoutListener {

    private LayoutChangeListener layoutChangeListener;

    /** Set by an attachment that waits for its layout (an AttachmentLayoutListener). */
    public interface LayoutChangeListener {
        void onLayoutChange(View view, int left, int top, int right, int bottom);
    }

    public TapatalkImageView(Context context) {
        this(context, null);
    }


    public TapatalkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TapatalkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Afterwards the drawable's bitmap or GIF memory is released and the view shows nothing; a
     * bitmap that is already recycled is only detached, not recycled again.
     */
    public void recycleImage() {
        if (getDrawable() != null) {
            if (getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) getDrawable();
                if (bd != null) {
                    Bitmap bitmap = bd.getBitmap();
                    if(bitmap != null && !bitmap.isRecycled()){
                        bitmap.recycle();
                        setImageBitmap(null);
                        setImageDrawable(null);
                    }
                    bd.setCallback(null);
                }
                setImageBitmap(null);

            } else if (getDrawable() instanceof GifDrawable) {
                ((GifDrawable) getDrawable()).recycle();
                setImageDrawable(null);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with removal in onDetachedFromWindow, so layout callbacks
        // arrive only while the view is attached.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

        }
        getViewTreeObserver().removeOnGlobalLayoutListener(this);

    }

    @Override
    public void onGlobalLayout() {
        if (layoutChangeListener != null) {
            int oldRight = getWidth();
            int oldBottom = getHeight();
            // The listener must be an AttachmentLayoutListener, since it is cast without a check.
            AttachmentLayoutListener holder = ((AttachmentLayoutListener) layoutChangeListener);
            // Load once the laid-out width is within 30px of the expected width
            if ((holder.attachmentView.expectedWidth >= oldRight - 30 && holder.attachmentView.expectedWidth <= oldRight + 30)) {
                holder.attachmentView.isSizeFixed = true;
                // Clearing the listener on the attachment's image view stops later layouts from
                // loading the image again.
                holder.attachmentView.imageView.setOnLayoutChangeListener(null);
                holder.attachmentView.loadImage(holder.attachmentView.imageUrl, holder.attachment);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A drawing exception, such as one from a recycled bitmap, is printed instead of crashing
        // the draw pass.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    public void setOnLayoutChangeListener(LayoutChangeListener layoutChangeListener) {
        this.layoutChangeListener = layoutChangeListener;
   }
}
