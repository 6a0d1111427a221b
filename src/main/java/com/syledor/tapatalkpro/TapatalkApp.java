package com.syledor.tapatalkpro;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.AppImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.syledor.tools.image.imagedownload.ImageDownloadManager;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application of the app. It keeps the one instance for code without a context, sets up the
 * shared image loader with its memory and disk caches, and tracks whether any activity is in the
 * foreground.
 */
public class TapatalkApp extends Application {

    private static TapatalkApp instance;

    /**
     * Store page of this app, opened by the rate prompts and shared by "tell friends". Set in
     * onCreate from the package name.
     */
    public static String storeUrl;

    /**
     * The app's image loader over the shared caches; the library's own instance serves code that asks
     * ImageLoader for it directly.
     */
    public AppImageLoader imageLoader;
    public MemoryCache memoryCache;
    public DiskCache diskCache;
    /**
     * Files of downloaded images, kept by the same disk cache the image loader writes to.
     */
    public DiskCache imageFileCache;
    /**
     * Local files of images picked for upload, keyed by the url they are shown under.
     */
    public final Map<String, File> localImageFiles = new ConcurrentHashMap<>();
    /**
     * Content length of image downloads, keyed by image uri, for progress when the stream does
     * not report one.
     */
    public final Map<String, Integer> imageContentLengths = new ConcurrentHashMap<>();

    public AppLifecycle appLifecycle;
    /**
     * To be set by code that takes the chat database connection offline; the next resumed
     * activity brings it back online and clears it.
     */
    public boolean firebaseOffline = false;

    public static TapatalkApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        storeUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
        appLifecycle = new AppLifecycle();
        initImageLoader();
    }

    /**
     * Sets up the shared image loader; also called again when a view finds it not initialised.
     * Memory cache of an eighth of the heap, disk cache in the app cache dir, newest request
     * first.
     */
    public void initImageLoader() {
        if (memoryCache == null) {
            memoryCache = new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));
        }
        if (diskCache == null) {
            File cacheDir = StorageUtils.getCacheDirectory(this);
            diskCache = new UnlimitedDiskCache(new File(cacheDir, "images"));
        }
        imageFileCache = diskCache;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCache(memoryCache)
                .diskCache(diskCache)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .build();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(config);
        }
        imageLoader = ImageDownloadManager.getInstance();
    }

    public void onActivityResumed() {
        appLifecycle.onResume();
        firebaseOffline = false;
    }

    public void onActivityPaused() {
        appLifecycle.onPause();
    }

    /**
     * Tells whether an activity of the app is resumed. Resuming twice in a row, as a screen that
     * reports its own resume does, counts once.
     */
    public static class AppLifecycle {

        private boolean resumed = false;

        public void onResume() {
            resumed = true;
        }

        public void onPause() {
            resumed = false;
        }

        public boolean isInForeground() {
            return resumed;
        }
    }
}
