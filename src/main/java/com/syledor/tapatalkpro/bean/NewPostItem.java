package com.syledor.tapatalkpro.bean;

/**
 * A list item, other than a topic, that shows whether it has new posts.
 */
public interface NewPostItem {
    void setNewPost(boolean newPost);
}
