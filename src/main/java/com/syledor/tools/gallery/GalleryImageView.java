package com.syledor.tools.gallery;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.data.image.model.MediaItem;

import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * One page of the gallery: the item's full-size image (its thumbnail when it has none) in a
 * zoomable PhotoView.
 */
public class GalleryImageView extends FrameLayout {

    public GalleryImageView(Context context, MediaItem item) {
        super(context);
        PhotoView photoView = new PhotoView(context);
        addView(photoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String url = item.getOriginImageUrl();
        if (url == null || url.length() == 0) {
            url = item.getThumbnailUrl();
        }
        ImageLoader.displayImage(url, photoView, R.drawable.image_broken);
    }
}
