package com.syledor.tapatalkpro.chat;

import java.util.List;

/**
 * Receives one page of a chat room's images and the room's total image count.
 */
public interface GalleryLoadListener extends GalleryDataSource.GalleryDataCallback {

    void onItemsLoaded(List<ChatGalleryItem> items, long total);
}
