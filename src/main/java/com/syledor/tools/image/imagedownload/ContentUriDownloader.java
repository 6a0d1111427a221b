package com.syledor.tools.image.imagedownload;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Image downloader of the app's loaders: the library's downloader, which reads http(s) addresses,
 * files, content:// uris (picked photos, documents, video thumbnails), assets and drawables.
 */
public class ContentUriDownloader extends BaseImageDownloader {

    public ContentUriDownloader(Context context) {
        super(context);
    }
}
