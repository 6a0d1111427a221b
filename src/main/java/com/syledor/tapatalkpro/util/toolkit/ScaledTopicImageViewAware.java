/*
 * Topic-image wrapper that reports 70% of the topic cap whenever the parent's capped size reaches
 * that cap.
 */
package com.syledor.tapatalkpro.util.toolkit;

import android.widget.ImageView;

public class ScaledTopicImageViewAware extends TopicImageViewAware {

    public ScaledTopicImageViewAware(ImageView imageView) {
        super(imageView);
    }

    @Override
    public int getHeight() {
        // The parent turns unmeasured and oversized views into the cap, so both land here; e.g.
        // with a cap of 400 the result is 280, while 250 passes through unchanged.
        float superHeight = super.getHeight();
        if(superHeight < topicImageHeight)
            return super.getHeight();
        else
            return (int)(topicImageHeight * 0.7);
    }

    @Override
    public int getWidth() {
        float superWidth = super.getWidth();
        if(superWidth < topicImageWidth)
            return super.getWidth();
        else
            return (int)(topicImageWidth * 0.7);
    }

}
