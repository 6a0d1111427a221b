package com.nostra13.universalimageloader.core;

/**
 * A request to the app's image loader for the image at a uri. Callers may give a number (the
 * forum's id or a size hint) and a flag along with it; the loader goes by the uri alone.
 */
public class ImageLoadRequest {

    private final String uri;

    public ImageLoadRequest(String uri) {
        this(uri, 0, false);
    }

    public ImageLoadRequest(String uri, int extra) {
        this(uri, extra, false);
    }

    public ImageLoadRequest(String uri, int extra, boolean flag) {
        this.uri = uri;
    }

    /** The uri of the image. */
    public String getUri() {
        return uri;
    }
}
