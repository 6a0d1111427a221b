/*
 * Keeps two matrices for an ImageView and sets their product on it. The base matrix fits the
 * drawable by the scale type, and the supplementary matrix holds the user's zoom and pan. The
 * attacher installs itself as the view's touch listener and layout observer. Pinch and drag go
 * through the gesture detectors into the supplementary matrix, checkMatrixBounds pulls the image
 * back over the view, and the result is displayed. The view is held weakly, so every path returns
 * early once it has gone. After the drawable changes, update must be called, because layout only
 * triggers a refit on a size change.
 */
package com.syledor.tools.gallery;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Makes an ImageView zoomable: pinch to zoom between the min and max scale, double tap to step
 * through min, mid and max, drag to pan within the image's bounds. The image is first fitted by
 * the chosen scale type; the view itself must use ScaleType.MATRIX.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Scales are those of the supplementary matrix, measured against the fitted image, so 3 means
     * three times the fitted size.
     */
    public static final float DEFAULT_MAX_SCALE = 3.0f;
    public static final float DEFAULT_MID_SCALE = 1.75f;
    public static final float DEFAULT_MIN_SCALE = 1.0f;

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        /** x and y are the tapped point as a fraction of the image's width and height. */
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * Held weakly so the attacher does not keep the view alive; every use checks for null.
     */
    private final WeakReference<ImageView> imageViewRef;
    private final Matrix baseMatrix = new Matrix();
    /**
     * Reset to identity whenever the base matrix is refitted, so a refit drops any zoom and pan.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch product rebuilt by getDrawMatrix on each use, so no new matrix is allocated per
     * event.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Shared buffer that each getDisplayRect(Matrix) call overwrites; the public getter hands out
     * a copy of it.
     */
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    private float minScale = DEFAULT_MIN_SCALE;
    private float midScale = DEFAULT_MID_SCALE;
    private float maxScale = DEFAULT_MAX_SCALE;
    private boolean allowParentInterceptOnEdge = true;
    private boolean zoomEnabled = true;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * Set by checkMatrixBounds and read by onScroll. Both start true, so the parent may take
     * sideways swipes before any bounds check has run.
     */
    private boolean atLeftEdge = true;
    private boolean atRightEdge = true;
    /**
     * Both start at 0, so the first layout with a real size triggers a fit.
     */
    private int lastWidth, lastHeight;

    private OnMatrixChangedListener matrixChangeListener;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private View.OnLongClickListener longClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        imageViewRef = new WeakReference<>(imageView);
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Zooming in is allowed only below the maximum and zooming out only above the
                // minimum. At scale 3 with the defaults, a factor of 1.1 is skipped while a factor
                // of 0.9 goes through.
                if ((scale < maxScale || factor < 1f) && (scale > minScale || factor > 1f)) {
                    // The step is clamped so the zoom lands exactly on a limit. At scale 2.8 with
                    // factor 1.2, the target 3.36 becomes 3 and f = 3 / 2.8, about 1.071.
                    float target = Math.max(minScale, Math.min(maxScale, scale * factor));
                    float f = target / scale;
                    suppMatrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplayMatrix();
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // No panning during a pinch, so two-finger movement only zooms.
                if (scaleDetector.isInProgress()) return false;
                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated to move the image with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                ImageView view = getImageView();
                ViewParent parent = view == null ? null : view.getParent();
                // The gesture is handed back only when the drag pushes further past an edge
                // already reached. A negative distanceX means the finger moves right, which the
                // image cannot follow once its left edge is showing, so the parent (a pager, say)
                // may turn the page.
                if (parent != null && allowParentInterceptOnEdge
                        && ((atLeftEdge && distanceX < 0) || (atRightEdge && distanceX > 0))) {
                    // Undoes the request made on ACTION_DOWN in onTouch.
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float target;
                // Cycles from below mid to mid, from below max to max, and otherwise back to min.
                // With the defaults, 1 goes to 1.75, 2 goes to 3 and 3 goes to 1; a pinch-left 1.2
                // also goes to 1.75.
                if (scale < midScale) {
                    target = midScale;
                } else if (scale < maxScale) {
                    target = maxScale;
                } else {
                    target = minScale;
                }
                setScale(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                ImageView view = getImageView();
                if (view == null) return false;
                if (photoTapListener != null) {
                    RectF rect = getDisplayRect();
                    // Only taps on the image itself reach the photo listener, as fractions of its
                    // size. A tap at x 300 on a rect with left 100 and width 400 gives 0.5. Other
                    // taps fall through to the view listener.
                    if (rect != null && rect.contains(e.getX(), e.getY())) {
                        photoTapListener.onPhotoTap(view, (e.getX() - rect.left) / rect.width(),
                                (e.getY() - rect.top) / rect.height());
                        return true;
                    }
                }
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(view, e.getX(), e.getY());
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null && getImageView() != null) {
                    longClickListener.onLongClick(getImageView());
                }
            }
        });
    }

    private ImageView getImageView() {
        return imageViewRef.get();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = getImageView();
        // Returning false lets the view handle the touch itself when it is not zoomable, has no
        // drawable or has gone.
        if (!zoomEnabled || view == null || view.getDrawable() == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            // Keeps the parent from stealing the gesture from the start; onScroll gives it back at
            // an edge.
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The scale detector is fed first so that isInProgress reflects this event by the time
        // onScroll runs.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Every event is consumed, so taps and long presses reach their listeners only through the
        // gesture detector.
        return true;
    }

    @Override
    public void onGlobalLayout() {
        ImageView view = getImageView();
        if (view == null) return;
        // Global layout fires often, and refitting resets the zoom, so it happens only when the
        // size changes.
        if (view.getWidth() != lastWidth || view.getHeight() != lastHeight) {
            lastWidth = view.getWidth();
            lastHeight = view.getHeight();
            update();
        }
    }

    /** Fits the image again after the view or its drawable changed, zoom reset. */
    public void update() {
        ImageView view = getImageView();
        if (view == null) return;
        // The image matrix takes effect only with the MATRIX scale type; with zoom off, the view's
        // type is left as it is.
        if (zoomEnabled && view.getScaleType() != ImageView.ScaleType.MATRIX) {
            view.setScaleType(ImageView.ScaleType.MATRIX);
        }
        updateBaseMatrix(view.getDrawable());
    }

    private void updateBaseMatrix(Drawable drawable) {
        ImageView view = getImageView();
        if (view == null || drawable == null) return;
        // Fits into the content area, inside the padding.
        float viewWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        baseMatrix.reset();
        // The base stays identity when the view is not laid out yet or the drawable has no
        // intrinsic size (-1, as for a colour).
        if (viewWidth > 0 && viewHeight > 0 && dw > 0 && dh > 0) {
            float widthScale = viewWidth / dw;
            float heightScale = viewHeight / dh;
            if (scaleType == ImageView.ScaleType.CENTER) {
                // No scaling: a 200x100 image in a 400x400 view moves to (100, 150).
                baseMatrix.postTranslate((viewWidth - dw) / 2f, (viewHeight - dh) / 2f);
            } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                // The larger ratio covers the view. For 200x100 in 400x400 the ratios are 2 and 4,
                // so the scale is 4, giving 800x400 shifted by (-200, 0).
                float scale = Math.max(widthScale, heightScale);
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
            } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                // Shrinks only and never enlarges: the same example gives min(2, 4) = 2, capped to
                // 1.
                float scale = Math.min(1f, Math.min(widthScale, heightScale));
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
            } else {
                // setScaleType rejects MATRIX, so this branch handles FIT_CENTER, which is the
                // default, and the other FIT types.
                RectF src = new RectF(0, 0, dw, dh);
                RectF dst = new RectF(0, 0, viewWidth, viewHeight);
                Matrix.ScaleToFit fit = Matrix.ScaleToFit.CENTER;
                if (scaleType == ImageView.ScaleType.FIT_START) fit = Matrix.ScaleToFit.START;
                else if (scaleType == ImageView.ScaleType.FIT_END) fit = Matrix.ScaleToFit.END;
                else if (scaleType == ImageView.ScaleType.FIT_XY) fit = Matrix.ScaleToFit.FILL;
                baseMatrix.setRectToRect(src, dst, fit);
            }
        }
        suppMatrix.reset();
        setImageViewMatrix(getDrawMatrix());
        checkMatrixBounds();
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // Base first, then supplementary, so zoom focus points and pan offsets act in view
        // coordinates on the already fitted image.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private void checkAndDisplayMatrix() {
        // Bounds are corrected before display, so an out-of-bounds frame is never shown.
        checkMatrixBounds();
        setImageViewMatrix(getDrawMatrix());
    }

    /** Keeps the image over the view: centred when smaller, its edges not inside the view when larger. */
    private void checkMatrixBounds() {
        ImageView view = getImageView();
        RectF rect = getDisplayRect(getDrawMatrix());
        if (view == null || rect == null) return;
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;
        int viewHeight = view.getHeight();
        int viewWidth = view.getWidth();
        // An image shorter than the view is centred: height 300 in a view 800 tall with top at 100
        // gives deltaY = 250 - 100 = 150. A taller image with a gap at the top or bottom is moved
        // to close that gap.
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        // Horizontally the same rules apply, and the edge flags are recorded for onScroll.
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
            atLeftEdge = true;
            atRightEdge = true;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
            atLeftEdge = true;
            atRightEdge = false;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            atLeftEdge = false;
            atRightEdge = true;
        } else {
            // The image overlaps both sides, so an edge counts as reached only when it lies
            // exactly on the view's border.
            atLeftEdge = rect.left >= 0;
            atRightEdge = rect.right <= viewWidth;
        }
        // The correction is stored in the supplementary matrix, so it persists into the next
        // gesture.
        suppMatrix.postTranslate(deltaX, deltaY);
    }

    private void setImageViewMatrix(Matrix matrix) {
        ImageView view = getImageView();
        if (view == null) return;
        view.setImageMatrix(matrix);
        if (matrixChangeListener != null) {
            RectF rect = getDisplayRect(matrix);
            if (rect != null) {
                matrixChangeListener.onMatrixChanged(rect);
            }
        }
    }

    private RectF getDisplayRect(Matrix matrix) {
        ImageView view = getImageView();
        Drawable drawable = view == null ? null : view.getDrawable();
        if (drawable == null) return null;
        // Maps the drawable's intrinsic bounds through the matrix into the shared buffer.
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(displayRect);
        return displayRect;
    }

    public RectF getDisplayRect() {
        // Corrects the bounds first, then returns a copy so the caller does not hold the shared
        // buffer.
        checkMatrixBounds();
        RectF rect = getDisplayRect(getDrawMatrix());
        return rect == null ? null : new RectF(rect);
    }

    /** The zoom on top of the fitted image; 1 is fitted. */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // Scaling is always uniform, so the x scale is the zoom; 1 means the fitted size.
        return matrixValues[Matrix.MSCALE_X];
    }

    private void setScale(float scale, float focusX, float focusY) {
        float current = getScale();
        // Scales by the ratio to reach the target exactly, with no clamping. Going from 1.75 to 3
        // uses 3 / 1.75, about 1.714.
        suppMatrix.postScale(scale / current, scale / current, focusX, focusY);
        checkAndDisplayMatrix();
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMidScale() {
        return midScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    /**
     * The limits are read again at each pinch and double tap, so a change applies from the next
     * gesture.
     */
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMidScale(float midScale) {
        this.midScale = midScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // MATRIX is what the attacher sets on the view itself, so it is refused here, as are null
        // and the current type.
        if (scaleType == null || scaleType == ImageView.ScaleType.MATRIX || scaleType == this.scaleType) return;
        this.scaleType = scaleType;
        // Refitting for the new type resets any zoom and pan.
        update();
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        allowParentInterceptOnEdge = allow;
    }

    public void setZoomable(boolean zoomable) {
        zoomEnabled = zoomable;
        // With zoom off, onTouch ignores touches and update no longer forces the MATRIX type.
        update();
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }
}
