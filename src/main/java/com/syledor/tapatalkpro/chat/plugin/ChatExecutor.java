/*
 * Keeps one lazily created priority thread pool for chat work and passes tasks to it. The pool is
 * sized from the processor count and gets its threads from the nested factory. The first call to
 * getInstance builds the instance. reset calls shutdownNow on the running pool and replaces the
 * singleton with a new instance. An executor obtained earlier through getExecutor therefore stays
 * the old, stopped pool.
 */
package com.syledor.tapatalkpro.chat.plugin;

import com.syledor.tapatalkpro.chat.PriorityThreadPoolExecutor;

import lib.text.util.builder.StringHelper;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatExecutor {

    private static ChatExecutor instance;
    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
    private static int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors();
    private static int MAX_POOL_SIZE = 15;
    private PriorityThreadPoolExecutor executor;

    private ChatExecutor() {
        // A processor count of zero or less falls back to two, and the static field keeps that
        // value. The core size passed on is this value plus one, so 4 processors give a core size
        // of 5 and a fallback gives 3.
        if(CORE_POOL_SIZE<=0){
            CORE_POOL_SIZE=2;
        }
        executor=new PriorityThreadPoolExecutor(CORE_POOL_SIZE+1, MAX_POOL_SIZE,
                11,3L, KEEP_ALIVE_UNIT,
                        new ChatThreadFactory(5,
                                "Chat-Pool-"));

    }

    public static ChatExecutor getInstance() {
        if (instance == null) {
            instance = new ChatExecutor();
        }
        return instance;
    }

    public PriorityThreadPoolExecutor getExecutor(){
        return executor;
    }

    public void execute(Runnable runnable){
        executor.execute(runnable);
    }

    public void reset(){
        executor.shutdownNow();
        instance=new ChatExecutor();
    }

    private static class ChatThreadFactory implements ThreadFactory{
        private final int priority;

        private static final AtomicInteger poolNumber = new AtomicInteger(1);

        private final ThreadGroup group;

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        private final String namePrefix;

        ChatThreadFactory(int priority,String namePrefix){
            this.priority=priority;
            group =Thread.currentThread().getThreadGroup();
            // Each factory takes the next pool number, so the first factory's threads are named
            // "Chat-Pool-1-thread-1", "Chat-Pool-1-thread-2", and so on.
            this.namePrefix=StringHelper
                    .newBuilder(namePrefix)
                    .append(poolNumber.getAndIncrement())
                    .append("-thread-")
                    .toString();
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // A stack size of 0 leaves the VM default in place. The new thread inherits daemon
            // status from its creator, so it is cleared here.
            Thread t = new Thread(this.group, runnable,
                    this.namePrefix + this.threadNumber.getAndIncrement(),
                    0);
            if (t.isDaemon())
                t.setDaemon(false);
            t.setPriority(this.priority);

            return t;
        }
    }


}
