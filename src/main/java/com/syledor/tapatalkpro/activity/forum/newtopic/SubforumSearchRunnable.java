/*
 * Runs the recommended-subforum search for one query. It gives up if the activity saw input in the
 * last 200 ms, and it hides the recommended group for one-character queries. Otherwise it shows
 * the loading row and, when the searcher calls back, replaces it with the results.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import com.syledor.tapatalkpro.api.SubforumSearcher;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;

class SubforumSearchRunnable implements Runnable {
    final String query;
    final CreateTopicActivity activity;

    SubforumSearchRunnable(CreateTopicActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void run() {
        // Dropped when the last input was less than 200 ms ago: for example, input at 1000 ms and
        // a run at 1150 ms give 150, so the method returns.
        if (System.currentTimeMillis() - activity.lastInputTime < 200L) {
            return;
        }

        // An empty query or a missing recommend key does nothing, so the recommended group stays
        // as it was.
        if (!StringUtils.isEmpty((CharSequence) this.query) && !StringUtils.isEmpty((CharSequence) activity.recommendKey)) {
            if (this.query.length() < 2) {
                activity.subforumAdapter.hideRecommendedGroup();
                return;
            }

            activity.subforumAdapter.showLoadingGroup();
            activity.subforumSearcher.searchSubforums(this.query, activity.recommendKey, new SubforumSearcher.SubforumCallback() {
                @Override
                public void onSubforums(ArrayList<Subforum> subforums, String s) {
                    SubforumSearchRunnable.this.activity.subforumAdapter.hideLoadingGroup();
                    SubforumSearchRunnable.this.activity.subforumAdapter.setRecommended(subforums);
                }
            });
        }
    }
}
