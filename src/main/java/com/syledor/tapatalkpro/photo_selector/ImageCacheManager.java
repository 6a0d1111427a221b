/*
 * Builds one shared image loader for the photo selector. It uses a 2 MB LRU memory cache, a
 * downloader that reads content URIs, and a thread pool whose deque hands out the newest task
 * first, matching the LIFO processing order. getInstance() builds it lazily with double-checked
 * locking and initialises the library's global ImageLoader with the same configuration.
 * clearCache() empties the memory cache and drops the instance, so the next getInstance() builds a
 * new loader on the same pool.
 */
package com.syledor.tapatalkpro.photo_selector;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.deque.LIFOLinkedBlockingDeque;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tools.image.imagedownload.ContentUriDownloader;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import common.text.util.builder.StringHelper;

public class ImageCacheManager extends ImageLoader{

    /**
     * Volatile, so a thread that skips the lock sees the instance only after init has finished.
     */
    private static volatile ImageCacheManager instance;
    /**
     * Created once and kept across clearCache(), so every rebuilt loader runs on the same threads.
     */
    private static ThreadPoolExecutor sharedExecutor;
    protected ImageCacheManager(){

        super();
    }
    public static ImageCacheManager getInstance(){

        if(instance == null){
            synchronized(ImageCacheManager.class){
                if(instance == null){
                    LIFOLinkedBlockingDeque<Runnable> deque = new LIFOLinkedBlockingDeque<Runnable>();
                    final int processors = Runtime.getRuntime().availableProcessors();
                    // Falls back to two core threads if the runtime reports no processors. For
                    // example, 8 processors give 8 core threads, with a maximum of 20 and
                    // keep-alive 0.
                    int availableProcessors = processors > 0 ? processors : 2;
                    if(sharedExecutor == null){
                        sharedExecutor = new ThreadPoolExecutor(availableProcessors, 20, 0,
                            TimeUnit.MILLISECONDS, deque, new NamedThreadFactory(Thread.NORM_PRIORITY,
                            "photo-selector-pool-"));
                    }
                    ThreadPoolExecutor executor = sharedExecutor;
                    ImageCacheManager loader = new ImageCacheManager();
                    ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(TapatalkApp.getInstance())
                            .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                            .tasksProcessingOrder(QueueProcessingType.LIFO) /*same as deque*/
                            .imageDownloader(new ContentUriDownloader(TapatalkApp.getInstance().getApplicationContext()))
                            .memoryCacheSize(2 * 1024 * 1024)
                            .taskExecutor(executor);
                    ImageLoaderConfiguration config = builder.build();
                    // Both the library's global loader and this subclass instance get the same
                    // configuration, and so the same executor and cache settings.
                    ImageLoader.getInstance().init(config);
                    loader.init(config);
                    // Published only after init, so a caller never receives an unconfigured
                    // loader.
                    instance = loader;
                }
            }
        }
        return instance;
    }

    /**
     * Precondition: getInstance() must have run first, because this reads the static instance
     * directly.
     */
    public void clearCache(){
        instance.getMemoryCache().clear();
        instance=null;
        System.gc();
    }

    /**
     * Names the threads of the pool.
     */
    private static class NamedThreadFactory implements ThreadFactory {
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final int priority;

        /**
         * Shared by all factories, so each factory gets its own pool number in its thread names,
         * for example photo-selector-pool-1-thread-1, then -thread-2.
         */
        private static final AtomicInteger POOL_SEQUENCE = new AtomicInteger(1);

        NamedThreadFactory(int priority, String threadPoolName) {
            this.priority = priority;
            this.group = Thread.currentThread().getThreadGroup();
            namePrefix = StringHelper.builderOf(threadPoolName)
                    .append(POOL_SEQUENCE.getAndIncrement())
                    .append("-thread-")
                    .toString();
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 leaves the choice to the platform.
            Thread t = new Thread(group, r, namePrefix+threadNumber.getAndIncrement(), 0);
            // The new thread is made non-daemon and given the factory's priority whatever the
            // creating thread had.
            if (t.isDaemon()){
                t.setDaemon(false);}
                t.setPriority(priority);
                return t;
            }
    }
}
