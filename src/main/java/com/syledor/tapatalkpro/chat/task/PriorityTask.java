/*
 * Base Runnable that carries a priority, exposed through PriorityThreadPoolExecutor.Prioritized.
 * Subclasses supply the actual work by overriding run.
 */
package com.syledor.tapatalkpro.chat.task;

import com.syledor.tapatalkpro.chat.PriorityThreadPoolExecutor;

public abstract class PriorityTask implements Runnable, PriorityThreadPoolExecutor.Prioritized {

    private int priority  = 0;

    public PriorityTask(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public void run() {
        // The default run only prints the task and its priority to standard output.
        System.out.println(toString() + " " + priority + "  is running");
    }

}
