package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * Configuration of the app's image loader, over the library's ImageLoaderConfiguration; made with
 * b_2.
 */
public class f {

    final ImageLoaderConfiguration configuration;

    f(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class b_2 {

        private final ImageLoaderConfiguration.Builder builder;

        public b_2(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        public b_2 a(QueueProcessingType type) {
            builder.tasksProcessingOrder(type);
            return this;
        }

        public b_2 a(MemoryCache memoryCache) {
            builder.memoryCache(memoryCache);
            return this;
        }

        public b_2 a(DiskCache diskCache) {
            builder.diskCache(diskCache);
            return this;
        }

        public b_2 a(ImageDecoder decoder) {
            builder.imageDecoder(decoder);
            return this;
        }

        public b_2 a(ImageDownloader downloader) {
            builder.imageDownloader(downloader);
            return this;
        }

        /** Number of loading threads. */
        public b_2 b(int threadPoolSize) {
            builder.threadPoolSize(threadPoolSize);
            return this;
        }

        /** Priority of the loading threads, 1 to 10. */
        public b_2 c(int threadPriority) {
            builder.threadPriority(threadPriority);
            return this;
        }

        public f a() {
            return new f(builder.build());
        }
    }
}
