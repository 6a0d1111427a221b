package com.syledor.tapatalkpro.bean;

import java.util.List;

/**
 * Content (a post, a message) whose links are still to be analysed for link previews, and whose
 * shown images are kept in order for the gallery.
 */
public interface ImageHolder {

    /** The links of the content that need a preview lookup; null or empty for none. */
    List<String> getNeedParsingLinkList();

    /** The images of the content shown so far, each with its place among them. */
    List<ImageBean> getImageBeansFinished();

    /** Records an image of the content once its view is built. */
    void addImageBeanToFinished(ImageBean imageBean);
}
