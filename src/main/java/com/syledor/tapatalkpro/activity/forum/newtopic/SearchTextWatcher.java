/*
 * Drives the subforum search as the user types. After each edit it shows the list, scrolls it to
 * the top and refilters the subscribed group. It then either starts the all-forums and recommended
 * searches, or, for a single forum, queries that forum's subforums from the local database and
 * puts them into its group.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.cache.DaoManager;

import java.util.ArrayList;

class SearchTextWatcher implements TextWatcher {
    final CreateTopicActivity activity;

    SearchTextWatcher(CreateTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // In all-forums mode the pending timer and the queued per-forum searches are stopped
        // before new ones start for the current text.
        if (activity.showAllForums) {
            activity.searchTimer.cancel();
            activity.forumSearcher.cancel();
        }

        activity.subforumRecyclerView.setVisibility(View.VISIBLE);
        activity.subforumRecyclerView.smoothScrollToPosition(0);

        activity.searchKeyword = s.toString();

        if (activity.subforumAdapter != null) {
            activity.subforumAdapter.searchSubscribed(activity.searchKeyword);
        }

        if (activity.showAllForums) {
            activity.forumSearcher.search(activity.searchKeyword);
            activity.searchRecommendedSubforums(activity.searchKeyword);
        } else {
            // Both are needed: forumStatus gives the forum id and name, and the adapter finds the
            // target group by that name as its subtitle.
            if (activity.forumStatus != null && activity.subforumAdapter != null) {
                ArrayList<Subforum> founded = DaoManager.getSubforumDao().searchSubforums(activity.forumStatus.getForumId(), activity.searchKeyword);
                activity.subforumAdapter.updateGroup(activity.forumStatus.tapatalkForum.getName(), founded,
                        activity.forumStatus.tapatalkForum.isLiteMode());
            }
        }
    }
}
