package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Display options of the app's image loader, over the library's DisplayImageOptions; made with
 * b_3.
 */
public class b_2 {

    final DisplayImageOptions options;

    b_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class b_3 {

        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** Keep the image in the memory cache. */
        public b_3 a(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        /** Keep the downloaded file in the disk cache. */
        public b_3 b(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        /** Turn the image as its EXIF orientation says. */
        public b_3 c(boolean considerExifParams) {
            builder.considerExifParams(considerExifParams);
            return this;
        }

        /** Clear the view before the image loads. */
        public b_3 d(boolean resetViewBeforeLoading) {
            builder.resetViewBeforeLoading(resetViewBeforeLoading);
            return this;
        }

        public b_3 a(ImageScaleType scaleType) {
            builder.imageScaleType(scaleType);
            return this;
        }

        public b_3 a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        /** Wait this many ms before loading (lets fast scrolling pass by). */
        public b_3 a(int delayMillis) {
            builder.delayBeforeLoading(delayMillis);
            return this;
        }

        public b_2 a() {
            return new b_2(builder.build());
        }
    }
}
