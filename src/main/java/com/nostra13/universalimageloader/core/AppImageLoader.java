/*
 * Adapts the library's ImageLoader to the app's own request, target, options and listener types,
 * and to results that can carry an animated GIF. The displayImage, load and loadImage overloads
 * all funnel into two calls. Each unwraps the request to its uri and AppDisplayOptions to the
 * library's DisplayImageOptions, then wraps the target in TargetAware and the listener in
 * ListenerAdapter before handing the work to the library. Bitmaps that come back, through
 * ListenerAdapter on completion or through loadImageSync, are turned into results by result().
 * That method checks the downloaded file in the disk cache for a GIF header. Cache lookups first
 * check isInited, so they return null rather than touch an unset loader.
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.image.GifResult;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * The app's image loader: the library's ImageLoader taking requests (ImageLoadRequest), targets (ImageTarget),
 * options (AppDisplayOptions) and listeners (ImageLoadListener) of the app, and handing on loaded images as results
 * (ImageResult): a GIF file from the disk cache as a GifDrawable, anything else as a bitmap.
 */
public class AppImageLoader extends ImageLoader {

    protected AppImageLoader() {
        super();
    }

    /** Sets the loader up with the configuration. */
    public void init(AppLoaderConfig config) {
        // Hands the wrapped library configuration to the library's init; this must come before any
        // display or load call.
        init(config.configuration);
    }

    /** Loaded images in the memory cache, by uri. */
    public ResultCache getResultCache() {
        // ResultCache holds no state of its own and reads the loader's memory cache on each get,
        // so a fresh instance per call is enough.
        return new ResultCache();
    }

    /** The disk cache of downloaded files. */
    public DiskCache getFileCache() {
        return getDiskCache();
    }

    public void displayImage(ImageLoadRequest request, com.nostra13.universalimageloader.core.m.ImageTarget target, AppDisplayOptions options,
            com.nostra13.universalimageloader.core.n.ImageLoadListener listener,
            com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener progressListener) {
        // A null target size lets the library take the size from the target itself.
        displayImage(request, target, options, null, listener, progressListener);
    }

    public void displayImage(ImageLoadRequest request, com.nostra13.universalimageloader.core.m.ImageTarget target, AppDisplayOptions options,
            ImageSize targetSize, com.nostra13.universalimageloader.core.n.ImageLoadListener listener,
            com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener progressListener) {
        // Null options or a null listener stay null and are passed to the library as they are;
        // only non-null app objects are unwrapped or wrapped.
        displayImage(request.getUri(), new TargetAware(target), options == null ? null : options.options, targetSize,
                listener == null ? null : new ListenerAdapter(listener),
                progressListener);
    }

    public void displayImage(ImageLoadRequest request, ImageView view, AppDisplayOptions options, com.nostra13.universalimageloader.core.n.ImageLoadListener listener) {
        // An ImageView is first wrapped as a BasicImageViewTarget so it goes through the same
        // target path as any other ImageTarget.
        displayImage(request, new com.nostra13.universalimageloader.core.m.BasicImageViewTarget(view), options, listener, null);
    }

    public void displayImage(ImageLoadRequest request, ImageView view, com.nostra13.universalimageloader.core.n.ImageLoadListener listener) {
        displayImage(request, view, null, listener);
    }

    public void load(ImageLoadRequest request, ImageView view, AppDisplayOptions options, com.nostra13.universalimageloader.core.n.ImageLoadListener listener) {
        // Same as displayImage with these arguments.
        displayImage(request, view, options, listener);
    }

    public void displayImage(ImageLoadRequest request, com.nostra13.universalimageloader.core.m.ImageTarget target, AppDisplayOptions options,
            com.nostra13.universalimageloader.core.n.ImageLoadListener listener) {
        displayImage(request, target, options, listener, null);
    }

    public void displayImage(ImageLoadRequest request, ImageView view, AppDisplayOptions options,
            com.nostra13.universalimageloader.core.n.ImageLoadListener listener,
            com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener progressListener) {
        displayImage(request, new com.nostra13.universalimageloader.core.m.BasicImageViewTarget(view), options, listener, progressListener);
    }

    /** Loads the image without a view and hands it to the listener. */
    public void loadImage(ImageLoadRequest request, ImageSize targetSize, AppDisplayOptions options,
            com.nostra13.universalimageloader.core.n.ImageLoadListener listener,
            com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener progressListener) {
        // Unwraps exactly as displayImage does, but with no view, so the image reaches only the
        // listener, converted by ListenerAdapter.
        loadImage(request.getUri(), targetSize, options == null ? null : options.options,
                listener == null ? null : new ListenerAdapter(listener),
                progressListener);
    }

    /** Loads the image on this thread; null when it can't be had. */
    public com.nostra13.universalimageloader.core.image.ImageResult loadImageSync(ImageLoadRequest request) {
        // The library's synchronous load blocks the calling thread until the bitmap is decoded or
        // fails, giving null on failure.
        Bitmap bitmap = loadImageSync(request.getUri());
        // Converted through result(), so a GIF already in the disk cache is returned as an
        // animated result.
        return bitmap == null ? null : result(request.getUri(), bitmap);
    }

    public com.nostra13.universalimageloader.core.image.ImageResult loadBitmap(ImageLoadRequest request) {
        return loadImageSync(request);
    }

    /** The result for a loaded image: its cached file as a GIF when it is one, else the bitmap. */
    com.nostra13.universalimageloader.core.image.ImageResult result(String uri, Bitmap bitmap) {
        // No file is found when the loader is not set up, the uri is null, or the image was not
        // kept on disk, for example with cacheOnDisk(false); the bitmap result is then used.
        File file = isInited() && uri != null ? getDiskCache().get(uri) : null;
        if (file != null && file.exists() && isGif(file)) {
            try {
                // A GifDrawable that fails to open the file falls through to the still bitmap
                // rather than failing the load.
                return new GifResult(new GifDrawable(file));
            } catch (IOException e) {
                // shown as the bitmap below
            }
        }
        return new com.nostra13.universalimageloader.core.image.BitmapResult(bitmap);
    }

    private static boolean isGif(File file) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            // GIF files begin with the bytes "GIF8"; a file shorter than four bytes, or one that
            // can't be read, counts as not a GIF.
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException e) {
            return false;
        }
    }

    /** Loaded images of the memory cache, looked up by uri (at any size). */
    public class ResultCache {

        public com.nostra13.universalimageloader.core.image.ImageResult get(String uri) {
            if (!isInited() || uri == null) return null;
            // The memory cache keys entries by uri plus size, so this finds copies of the image at
            // any decoded size and takes the first one.
            List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(uri, getMemoryCache());
            return bitmaps.isEmpty() ? null : new com.nostra13.universalimageloader.core.image.BitmapResult(bitmaps.get(0));
        }
    }

    /** The app's target seen as the library's. */
    private static class TargetAware implements ImageAware {

        private final com.nostra13.universalimageloader.core.m.ImageTarget target;

        TargetAware(com.nostra13.universalimageloader.core.m.ImageTarget target) {
            this.target = target;
        }

        @Override
        public int getWidth() {
            return target.getWidth();
        }

        @Override
        public int getHeight() {
            return target.getHeight();
        }

        @Override
        public ViewScaleType getScaleType() {
            return target.getScaleType();
        }

        @Override
        public View getWrappedView() {
            return target.getWrappedView();
        }

        @Override
        public boolean isCollected() {
            return target.isCollected();
        }

        @Override
        public int getId() {
            return target.getId();
        }

        @Override
        public boolean setImageDrawable(Drawable drawable) {
            return target.setImageDrawable(drawable);
        }

        @Override
        public boolean setImageBitmap(Bitmap bitmap) {
            // Bitmaps from the library reach the app's target wrapped as a BitmapResult; drawables
            // such as placeholders go through unchanged.
            return target.setImageResult(new com.nostra13.universalimageloader.core.image.BitmapResult(bitmap));
        }
    }

    /** The app's listener seen as the library's. */
    private class ListenerAdapter implements ImageLoadingListener {

        private final com.nostra13.universalimageloader.core.n.ImageLoadListener listener;

        ListenerAdapter(com.nostra13.universalimageloader.core.n.ImageLoadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            listener.onLoadingStarted(imageUri, view);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            listener.onLoadingFailed(imageUri, view, failReason);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Completion goes through result(), so a listener of a GIF uri receives the animated
            // drawable instead of the bitmap's first frame.
            listener.onLoadingComplete(imageUri, view, result(imageUri, loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            listener.onLoadingCancelled(imageUri, view);
        }
    }
}
