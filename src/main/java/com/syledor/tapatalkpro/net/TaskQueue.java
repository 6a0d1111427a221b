/*
 * Collects NamedTasks and runs them on the shared forum pool once resume is called; enqueue on its
 * own only stores them. Each run reports back through onTaskFinished with a flag that tells
 * whether any enqueued task is still pending.
 */
package com.syledor.tapatalkpro.net;

import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class TaskQueue {
	private Queue<Runnable> runnables = new LinkedBlockingQueue<>();
	private Queue<NamedTask> tasks = new LinkedBlockingQueue<>();
	private transient volatile boolean paused;
	private Executor executor =  ForumThreadPool.getPool();
	
	public abstract void onTaskFinished(NamedTask task,boolean last);
	
	public TaskQueue() {
		super();
	}
	public void pause(){
		synchronized (TaskQueue.class) {
			paused = true;
		}
	}
	/**
	 * Clears the pause flag and submits every stored wrapper to the pool. Wrappers enqueued after
	 * this call wait for the next resume.
	 */
	public void resume(){
		paused = false;
		while (true) {
			Runnable r = runnables.poll();
			if (r == null) {
				return;
			}
			executor.execute(r);
		}
	}
	public void enqueue(final NamedTask task) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// The pause flag is checked when the wrapper runs, so a paused task is skipped
					// but still removed and reported as finished. Exceptions from the task are
					// swallowed.
					if (!paused) {
						task.run();
					}
				} catch (Exception e) {
				} finally {
					// For example, with A and B enqueued, A finishing first reports last as false;
					// B then reports true.
					boolean last;
					synchronized (tasks) {
						tasks.remove(task);
						last = tasks.size()==0;
					}
					onTaskFinished(task, last);
				}
			}
		};
		runnables.offer(r);
		tasks.offer(task);
	}
}
