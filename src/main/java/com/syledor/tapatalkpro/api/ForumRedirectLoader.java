/*
 * Finds the local forum a cached message belongs to. If the forum is found, it queues a
 * conversation fetch for that message on a SilentTaskQueue. cancel pauses the queue, and the next
 * loadForumRedirect that finds a forum resumes it after enqueuing.
 */
package com.syledor.tapatalkpro.api;

import android.app.Activity;
import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.CachedMessage;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.net.ConversationFetchTask;
import com.syledor.tapatalkpro.net.SilentTaskQueue;

public class ForumRedirectLoader {
	private SilentTaskQueue taskQueue;
	private Context context;

	public ForumRedirectLoader(Activity activity) {
		context = activity.getApplicationContext();
		taskQueue = new SilentTaskQueue();
	}

	public void loadForumRedirect(CachedMessage message) {
		// Messages of type 2 are skipped entirely.
		if (message.getType() == 2) return;

		String forumId = message.getForumId();
		TapatalkForum tapatalkForum = null;
		Integer id = null;
		// A forum id that is not a number leaves id null, so no lookup or task follows. This is
		// the same outcome as a forum missing from the repository.
		try {
			id = Integer.valueOf(forumId);
		} catch (NumberFormatException ignored) {
		}
		if (id != null) {
			tapatalkForum = ForumRepository.loadForum(id);
		}
		if (tapatalkForum != null) {
			ForumStatus status = new ForumStatus(context);
			status.tapatalkForum = tapatalkForum;
			ConversationFetchTask task = new ConversationFetchTask(context, status, message);
			taskQueue.enqueue(task);
			taskQueue.resume();
		}
	}

	public void cancel() {
		if (taskQueue != null) taskQueue.pause();
	}

}
