/*
 * Provides one shared ThreadPoolExecutor that is created on the first call. Its threads are
 * non-daemon and carry names built from a per-factory prefix. TaskQueue submits its work to this
 * executor.
 */
package com.syledor.tapatalkpro.net;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ForumThreadPool {

    private static ThreadPoolExecutor pool;
    private static int corePoolSize = Runtime.getRuntime().availableProcessors();
    private static int maxPoolSize = 15;

    public static ThreadPoolExecutor getPool() {
        // Guards against a non-positive processor count by falling back to two core threads.
        if (corePoolSize <= 0) {
            corePoolSize = 2;
        }

        if (pool == null) {
            synchronized (ForumThreadPool.class) {
                if (pool == null) {
                    // Because the queue is unbounded, tasks beyond the core count wait in the
                    // queue rather than starting more threads.
                    pool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 3, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ForumThreadFactory("Forum-Pool-"));
                }
            }
        }
        return pool;
    }

    private static class ForumThreadFactory implements ThreadFactory {
        private static final AtomicInteger instanceCounter = new AtomicInteger(1);
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        ForumThreadFactory(String namePrefix) {
            // For example, the first factory gets the prefix "Forum-Pool-1-thread-", so its
            // threads are named "Forum-Pool-1-thread-1", "Forum-Pool-1-thread-2" and so on.
            this.namePrefix = new StringBuilder(namePrefix)
                    .append(instanceCounter.getAndIncrement())
                    .append("-thread-")
                    .toString();
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, namePrefix + threadNumber.getAndIncrement());
            // A new thread inherits daemon status from the thread that creates it; this keeps
            // every pool thread non-daemon.
            if (t.isDaemon()) t.setDaemon(false);
            return t;
        }
    }
}
