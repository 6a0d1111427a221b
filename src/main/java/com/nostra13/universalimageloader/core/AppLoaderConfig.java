/*
 * Builds an image-loader configuration by forwarding each builder call to the library's
 * ImageLoaderConfiguration.Builder and wrapping the result. Setters return the same Builder so
 * calls chain, and build() comes last to produce an AppLoaderConfig holding the finished library
 * configuration.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * Configuration of the app's image loader, over the library's ImageLoaderConfiguration; made with
 * AppLoaderConfig.Builder.
 */
public class AppLoaderConfig {

    /**
     * Package-private, so loader code in this package reads the library configuration directly; it
     * is final and set once.
     */
    final ImageLoaderConfiguration configuration;

    /**
     * Not public, so code outside this package gets instances only from Builder.build().
     */
    AppLoaderConfig(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class Builder {

        /**
         * All settings accumulate in this one library builder; this class keeps no copies of its
         * own.
         */
        private final ImageLoaderConfiguration.Builder builder;

        public Builder(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        public Builder tasksProcessingOrder(QueueProcessingType type) {
            builder.tasksProcessingOrder(type);
            return this;
        }

        public Builder memoryCache(MemoryCache memoryCache) {
            builder.memoryCache(memoryCache);
            return this;
        }

        public Builder diskCache(DiskCache diskCache) {
            builder.diskCache(diskCache);
            return this;
        }

        public Builder imageDecoder(ImageDecoder decoder) {
            builder.imageDecoder(decoder);
            return this;
        }

        public Builder imageDownloader(ImageDownloader downloader) {
            builder.imageDownloader(downloader);
            return this;
        }

        /** Number of loading threads. */
        public Builder threadPoolSize(int threadPoolSize) {
            // The value goes through unchanged; this wrapper does no range check of its own.
            builder.threadPoolSize(threadPoolSize);
            return this;
        }

        /** Priority of the loading threads, 1 to 10. */
        public Builder threadPriority(int threadPriority) {
            builder.threadPriority(threadPriority);
            return this;
        }

        public AppLoaderConfig build() {
            // Each call builds a fresh library configuration from the settings made so far and
            // wraps it in a new instance.
            return new AppLoaderConfig(builder.build());
        }
    }
}
