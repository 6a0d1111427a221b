package app.data.image.model;

import java.io.Serializable;

/**
 * An image the gallery viewer can show: the full-size url and its thumbnail. Items travel to the
 * viewer as a Serializable list, so every item is Serializable.
 */
public interface MediaItem extends Serializable {

    String getOriginImageUrl();

    String getThumbnailUrl();
}
