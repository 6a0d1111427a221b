/*
 * Searches the locally stored subforums of every visible forum for a keyword, with one queued task
 * per forum. Each SubforumQueryTask runs the search through the subforum DAO, and when a task
 * finishes SubforumResultHandler posts that forum's results through ForumUtils. cancel pauses the
 * queue, and search enqueues and resumes it, so a search after cancel runs again.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.content.Context;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.net.NamedTask;
import com.syledor.tapatalkpro.net.TaskQueue;
import com.syledor.tapatalkpro.util.ForumUtils;

import java.util.ArrayList;

/**
 * Issues a subforum search query for each forum.
 * The result of each query is handled by SubforumResultHandler.
 */
public class ForumSubforumSearcher {
    private Context context;

    private ArrayList<TapatalkForum> forums;

    private SubforumResultHandler taskManager;

    public ForumSubforumSearcher(Context context) {
        // Keeps the application context when there is one, rather than the passed context, which
        // may be an activity.
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;

        taskManager = new SubforumResultHandler();

        // The forum list is read once here, so forums made visible later are not searched by this
        // instance.
        forums = new ForumManager().getVisibleForums(this.context);
    }

    public void cancel() {
        if (taskManager != null) {
            taskManager.pause();
        }
    }

    public void search(String keyword) {
        for (TapatalkForum forum : forums) {
            try {
                SubforumQueryTask task = new SubforumQueryTask(keyword, forum);
                taskManager.enqueue(task);
                // Resumed after every enqueue so that a queue paused by cancel starts running
                // again.
                taskManager.resume();
            } catch (Exception e) {
                // A failure to queue one forum is printed, and the loop goes on with the next
                // forum.
                e.printStackTrace();
            }
        }
    }

    public class SubforumResultHandler extends TaskQueue {

        @Override
        public void onTaskFinished(NamedTask task, boolean failed) {
            // Called for failed tasks as well, since the failed flag is not checked.
            if (task instanceof SubforumQueryTask) {
                SubforumQueryTask queryTask = (SubforumQueryTask) task;
                ForumUtils.postSubforumSearchResult(queryTask.getForum(), queryTask.getSubforums());
            }
        }
    }

    public class SubforumQueryTask extends NamedTask {
        private String query;

        private TapatalkForum forum;

        private ArrayList<Subforum> subforums;

        public SubforumQueryTask(String query, TapatalkForum forum) {
            this.query = query;
            this.forum = forum;
        }

        public ArrayList<Subforum> getSubforums() {
            return subforums;
        }

        public TapatalkForum getForum() {
            return forum;
        }

        @Override
        public void run() {
            subforums = DaoManager.getSubforumDao().searchSubforums(String.valueOf(forum.getId()), query);
        }
    }
}
