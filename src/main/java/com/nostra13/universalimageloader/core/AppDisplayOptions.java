package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Display options of the app's image loader, over the library's DisplayImageOptions; made with
 * AppDisplayOptions.Builder.
 */
public class AppDisplayOptions {

    final DisplayImageOptions options;

    AppDisplayOptions(DisplayImageOptions options) {
        this.options = options;
    }

    public static class Builder {

        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** Keep the image in the memory cache. */
        public Builder cacheInMemory(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        /** Keep the downloaded file in the disk cache. */
        public Builder cacheOnDisk(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        /** Turn the image as its EXIF orientation says. */
        public Builder considerExifParams(boolean considerExifParams) {
            builder.considerExifParams(considerExifParams);
            return this;
        }

        /** Clear the view before the image loads. */
        public Builder resetViewBeforeLoading(boolean resetViewBeforeLoading) {
            builder.resetViewBeforeLoading(resetViewBeforeLoading);
            return this;
        }

        public Builder imageScaleType(ImageScaleType scaleType) {
            builder.imageScaleType(scaleType);
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        /** Wait this many ms before loading (lets fast scrolling pass by). */
        public Builder delayBeforeLoading(int delayMillis) {
            builder.delayBeforeLoading(delayMillis);
            return this;
        }

        public AppDisplayOptions build() {
            return new AppDisplayOptions(builder.build());
        }
    }
}
