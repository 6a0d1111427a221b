/*
 * Searches the followed forums' topics through TrendingTopicsLoader and lists each topic by title.
 * The forum ids come from data, and answers for an outdated keyword are ignored.
 */
package com.syledor.tapatalkpro.directory.search;

import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.b.rxengine.TrendingTopicsLoader;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * The discussions tab of the search: topics matching the keyword in the forums the user follows
 * (setResults). A tapped topic opens.
 */
public class DiscussionSearchFragment extends SearchTabFragment {

    @Override
    protected void load(final String keyword) {
        // Joins the forum ids with commas, so forums 12 and 40 give "12,40". Null data sends an
        // empty string.
        StringBuilder fids = new StringBuilder();
        if (data != null) {
            for (Object forum : data) {
                if (fids.length() > 0) {
                    fids.append(",");
                }
                // Each entry of data is cast to TapatalkForum, so any other type throws here.
                fids.append(((TapatalkForum) forum).getId());
            }
        }
        new TrendingTopicsLoader(activity).searchTrending(fids.toString(), keyword, "0",
                new TrendingTopicsLoader.TrendingListener() {
                    @Override
                    public void onTopicsLoaded(List<Topic> topics) {
                        // A late answer for an older keyword is dropped, because the keyword field
                        // has moved on.
                        if (!keyword.equals(DiscussionSearchFragment.this.keyword)) {
                            return;
                        }
                        ArrayList<String> labels = new ArrayList<>();
                        if (topics != null) {
                            for (Topic topic : topics) {
                                labels.add(topic.getTitle());
                            }
                        }
                        // Labels and topics share indexes. Null topics give an empty label list
                        // while null is still passed as the results.
                        showResults(labels, topics);
                    }
                });
    }

    @Override
    protected void openResult(Object result) {
        Topic topic = (Topic) result;
        ForumOpener.openTopicForum(activity, topic, topic.getTitle(), "search", 0);
    }
}
