/*
 * Reacts when a SubforumListLoader task finishes and ignores every other task type. In subscribing
 * mode, the default, it refreshes the forum cache for the loader's status. Otherwise it saves the
 * loaded subforums, taking the path by whether the loader used the cache. The success flag is not
 * checked.
 */
package com.syledor.tapatalkpro.activity.forum.subforum;

import com.syledor.tapatalkpro.net.NamedTask;
import com.syledor.tapatalkpro.net.TaskQueue;
import com.syledor.tapatalkpro.util.ForumUtils;

public class SubforumSubscribeCallback extends TaskQueue {

    /**
     * Only the boolean constructor can set this to false and switch the callback to saving
     * subforums.
     */
    private boolean subscribing = true;

    public SubforumSubscribeCallback() {

    }

    public SubforumSubscribeCallback(boolean subscribing) {
        this.subscribing = subscribing;
    }

    @Override
    public void onTaskFinished(NamedTask task, boolean success) {
        if (task instanceof SubforumListLoader) {
            if (subscribing) {
                if (((SubforumListLoader) task).forumStatus != null) {
                    ForumUtils.refreshForumCache(((SubforumListLoader) task).forumStatus.getId());
                }
            } else {
                // A loader that used the cache and has a status saves by forum id; otherwise the
                // list is saved against the status's tapatalkForum. An empty list saves nothing on
                // either path.
                if (((SubforumListLoader) task).isUseCache() &&
                        ((SubforumListLoader) task).forumStatus != null &&
                        ((SubforumListLoader) task).getSubforums().size() > 0) {
                    ForumUtils.saveSubforums(((SubforumListLoader) task).getSubforums(), ((SubforumListLoader) task).forumStatus.getForumId(),
                            false);
                } else if (((SubforumListLoader) task).getSubforums().size() > 0) {
                    ForumUtils.saveSubforums(((SubforumListLoader) task).forumStatus.tapatalkForum,
                            ((SubforumListLoader) task).getSubforums());
                }

            }
        }
    }
}
