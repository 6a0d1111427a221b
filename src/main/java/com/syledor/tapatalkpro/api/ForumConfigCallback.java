/*
 * Handles a loaded forum config. It reconciles the loaded forum with the first stored forum,
 * caches and applies the config, saves the forum on a background thread, then notifies the
 * listener.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.bean.RebrandingConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.byo.ByoInfoLoader;

class ForumConfigCallback implements ByoInfoLoader.ByoInfoCallback {
    final RebrandingManager owner;
    final RebrandingManager.RebrandingListener listener;

    ForumConfigCallback(RebrandingManager owner, RebrandingManager.RebrandingListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onInfoLoaded(TapatalkForum forum, RebrandingConfig config) {
        TapatalkForum currentForum = owner.forumManager.getFirstForum(owner.context);
        // copyProperties runs only when both forums exist and their ids match; otherwise the
        // loaded forum is used as it came.
        if (forum != null && currentForum != null && currentForum.getId().equals(forum.getId())) {
            forum.copyProperties(currentForum);
        }

        owner.cacheConfig(config);
        owner.applyConfig(forum, config);

        try {
            Thread thread = new Thread(new RebrandingManager.SaveForumTask(owner.context, forum));
            thread.start();
        } catch (Exception ex) {
        }
        // The listener is called right after the save thread starts, not after it finishes.
        if (listener != null) {
            listener.onConfigApplied(forum, config);
        }
    }
}
