/*
 * Caps the target size Universal Image Loader computes for topic thumbnails at the
 * topic_image_width and topic_image_height dimensions, and also uses those caps when the view has
 * no size yet; ScaledTopicImageViewAware reads the protected cap fields.
 */
package com.syledor.tapatalkpro.util.toolkit;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tapatalk.kontrolkalemicomforum.R;

public class TopicImageViewAware extends ImageViewAware{
    protected float topicImageWidth, topicImageHeight;
    private ImageView imageView;


    public TopicImageViewAware(ImageView imageView) {
        super(imageView);
        this.imageView = imageView;
        topicImageWidth = (int)imageView.getContext().getResources().getDimension(R.dimen.topic_image_width);
        topicImageHeight = (int)this.imageView.getContext().getResources().getDimension(R.dimen.topic_image_height);
    }

    @Override
    public int getHeight() {
        int height = super.getHeight();
        // E.g. with a height cap of 400, an unmeasured 0 becomes 400, 600 becomes 400 and 300 is
        // kept.
        if (height > topicImageHeight || height <= 0)
            height = (int)topicImageHeight;
        return height ;
    }

    @Override
    public int getWidth() {
        int width = super.getWidth();
        if (width > topicImageWidth || width <= 0)
            width = (int)topicImageWidth;
        return width;
    }

}
