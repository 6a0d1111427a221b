/*
 * Provides the app's single image loader, configured once with the app's shared memory and disk
 * caches, the JPEG-padding decoder and a content-URI downloader. It also keeps a map of URIs known
 * to have failed. displayImage answers those, and null URIs, straight from the map through the
 * listener's failure callback instead of starting a load. reportFailure fills the map and
 * clearFailures empties it.
 */
package com.syledor.tools.image.imagedownload;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.syledor.tapatalkpro.TapatalkApp;

import java.util.HashMap;

public class ImageDownloadManager extends com.nostra13.universalimageloader.core.AppImageLoader {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully initialised manager.
     */
    private static volatile ImageDownloadManager instance;

    private HashMap<String, FailReason> failReasons;

    private ImageDownloadManager() {
        super();
        if (failReasons == null) {
            failReasons = new HashMap<>();
        }
    }

    public static ImageDownloadManager getInstance() {
        if (instance == null) {
            // The instance is created, configured and initialised before it is assigned, so other
            // threads never see an uninitialised loader.
            synchronized (com.nostra13.universalimageloader.core.AppImageLoader.class) {
                if (instance == null) {
                    ImageDownloadManager manager = new ImageDownloadManager();
                    com.nostra13.universalimageloader.core.AppLoaderConfig.Builder configBuilder = new com.nostra13.universalimageloader.core.AppLoaderConfig.Builder(TapatalkApp.getInstance());
                    // LIFO runs the most recently requested images first; up to 20 load threads
                    // run at maximum thread priority.
                    configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
                    configBuilder.memoryCache(TapatalkApp.getInstance().memoryCache);
                    configBuilder.diskCache(TapatalkApp.getInstance().diskCache);
                    configBuilder.imageDecoder(new JpegStreamLoader(false));
                    configBuilder.imageDownloader(new ContentUriDownloader(TapatalkApp.getInstance()));
                    configBuilder.threadPoolSize(20);
                    configBuilder.threadPriority(Thread.MAX_PRIORITY);
                    com.nostra13.universalimageloader.core.AppLoaderConfig config = configBuilder.build();
                    manager.init(config);
                    instance = manager;
                }
            }
        }
        return instance;
    }

    @Override
    public void displayImage(com.nostra13.universalimageloader.core.ImageLoadRequest uri, com.nostra13.universalimageloader.core.m.ImageTarget imageAware,
            com.nostra13.universalimageloader.core.AppDisplayOptions options, com.nostra13.universalimageloader.core.n.ImageLoadListener listener,
            com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener progressListener) {
        // The shortcut applies only when a listener exists, so a null URI with no listener goes on
        // to the base loader. Otherwise the request is rebuilt from its URI alone before being
        // passed on.
        if ((failReasons.get(uri.getUri()) != null || uri.getUri() == null) && listener != null)
            listener.onLoadingFailed(uri.getUri(), imageAware.getWrappedView(), failReasons.get(uri.getUri()));
        else
            super.displayImage(new com.nostra13.universalimageloader.core.ImageLoadRequest(uri.getUri()), imageAware, options, listener, progressListener);
    }

    public void reportFailure(String uri, FailReason failReason) {
        failReasons.put(uri, failReason);
    }

    public void clearFailures() {
        failReasons.clear();
    }

}
