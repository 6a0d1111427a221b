package com.syledor.tapatalkpro.chat;

import java.util.Comparator;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool whose waiting tasks run by priority, highest first; tasks without a priority
 * count as 0. Equal priorities keep no particular order.
 */
public class PriorityThreadPoolExecutor extends ThreadPoolExecutor {

    /** A task with a priority. */
    public interface Prioritized {
        int getPriority();
    }

    /** A future that keeps the priority of the task it wraps. */
    private static class PriorityFuture<T> extends FutureTask<T> implements Prioritized {
        private final int priority;

        PriorityFuture(Runnable runnable, T value, int priority) {
            super(runnable, value);
            this.priority = priority;
        }

        @Override
        public int getPriority() {
            return priority;
        }
    }

    private static final Comparator<Runnable> BY_PRIORITY = new Comparator<Runnable>() {
        @Override
        public int compare(Runnable a, Runnable b) {
            return Integer.compare(priorityOf(b), priorityOf(a));
        }
    };

    public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize, int initialQueueCapacity,
                                      long keepAliveTime, TimeUnit unit, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit,
                new PriorityBlockingQueue<Runnable>(initialQueueCapacity, BY_PRIORITY), threadFactory);
    }

    static int priorityOf(Runnable r) {
        return r instanceof Prioritized ? ((Prioritized) r).getPriority() : 0;
    }

    /** Wraps runnable in a future that keeps its priority. */
    @Override
    public <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        return new PriorityFuture<>(runnable, value, priorityOf(runnable));
    }
}
