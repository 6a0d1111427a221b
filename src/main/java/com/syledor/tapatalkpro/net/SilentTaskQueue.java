package com.syledor.tapatalkpro.net;

/**
 * 
 * A task queue which will execute all the tasks in queue
 * silently without any notification.
 *
 */
public class SilentTaskQueue extends TaskQueue {

	/**
	 * Finished tasks are not reported anywhere.
	 */
	@Override
	public void onTaskFinished(NamedTask task, boolean allFinished) {
	}

}
