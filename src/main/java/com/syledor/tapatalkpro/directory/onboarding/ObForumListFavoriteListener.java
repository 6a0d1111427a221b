/*
 * Keeps the activity's favorite-forum list in step with a forum whose favorite flag the search
 * adapter just toggled, then asks the activity to follow it and refreshes the next button and
 * options menu.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import com.syledor.tapatalkpro.bean.TapatalkForum;

class ObForumListFavoriteListener extends ForumSearchAdapter.ForumFavoriteListener {
    final ObForumListActivity activity;

    ObForumListFavoriteListener(ObForumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onForumFavoriteChanged(TapatalkForum forum) {
        // The contains checks keep duplicates out of the list and make a repeated report leave it
        // unchanged.
        if (forum.isFavorite() && !activity.favoriteForums.contains(forum)) {
            activity.favoriteForums.add(forum);
        } else if (!forum.isFavorite() && activity.favoriteForums.contains(forum)) {
            activity.favoriteForums.remove(forum);
        }
        activity.followForum(forum);
        activity.nextButton.setEnabled(activity.favoriteForums.size() >= 1);//Disabled button setting according to attention group whether there is
        activity.invalidateOptionsMenu();
    }
}
