package com.syledor.tapatalkpro.bean;

import android.view.View;

/**
 * One image shown in a post: the view showing it, its address, the link description of a linked
 * image, and its place among the post's images, by which the gallery orders them.
 */
public class ImageBean implements Comparable<ImageBean> {

    /** The view showing the image; null once the image is not shown. */
    public View view;
    public String displayUrl;
    /** The link of a linked image; null for a plain image. */
    public String description;
    public String name;
    /** Index of the image among the shown images of the post. */
    public int position;
    /** Path of the local file the image was made from; empty when there is none. */
    private String localIconUri;

    public String getLocalIconUri() {
        return localIconUri;
    }

    public void setLocalIconUri(String localIconUri) {
        this.localIconUri = localIconUri;
    }

    /** Ties the image to the view showing it. */
    public void bindView(View view) {
        this.view = view;
    }

    @Override
    public int compareTo(ImageBean other) {
        return Integer.compare(position, other.position);
    }
}
