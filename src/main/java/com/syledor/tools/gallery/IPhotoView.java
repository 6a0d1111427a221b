package com.syledor.tools.gallery;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

/**
 * An image view that can be zoomed and panned with the fingers, through a PhotoViewAttacher.
 */
public interface IPhotoView {

    /** The bounds of the shown image in view coordinates, null without an image. */
    RectF getDisplayRect();

    float getMinScale();

    float getMidScale();

    float getMaxScale();

    float getScale();

    ImageView.ScaleType getScaleType();

    /** Whether the parent may take the touch (e.g. to turn a page) once the image is at its edge. */
    void setAllowParentInterceptOnEdge(boolean allow);

    void setMinScale(float minScale);

    void setMidScale(float midScale);

    void setMaxScale(float maxScale);

    void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener);

    void setOnLongClickListener(View.OnLongClickListener listener);

    void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener);

    void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener);

    void setScaleType(ImageView.ScaleType scaleType);

    void setZoomable(boolean zoomable);
}
