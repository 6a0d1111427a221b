/*
 * Converts a raw topic SearchResult into a ResponseResult for TopicSearchResultSubscriber, and
 * along the way updates the owning fragment's paging and retry state. Each topic becomes a
 * TopicWithReplies holding one reply entry built from the topic's own fields.
 */
package com.syledor.tapatalkpro.forum.search;

import android.widget.Toast;

import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.TopicReplyInfoBean;
import com.syledor.tapatalkpro.bean.SearchResult;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

class TopicResponseMapper implements Func1 {

    final SearchTopicsFragment owner;

    public TopicResponseMapper(SearchTopicsFragment owner) {
        this.owner = owner;
    }

    @Override
    public Object call(Object o) {
        SearchResult searchResult = (SearchResult) o;
        // Pages hold 20 results, so totalPage is the ceiling of total/20; for example, 45 gives 2
        // + 1 = 3. Any total under 20, including 0, counts as one page.
        int totalPage = searchResult.getTotalCount() / 20;
        if (searchResult.getTotalCount() % 20 != 0) {
            totalPage += 1;
        }
        if (searchResult.getTotalCount() < 20) {
            totalPage = 1;
        }

        // Reaching the last page turns off load-more; earlier pages leave that setting as it was.
        if (owner.page == totalPage) {
            owner.recyclerView.setNoMore(true);
        }
        // A failed search carrying the forum's wait-limit text clears previousQuery so
        // searchAdvancedPage will run the same query again, and shows the text as a toast.
        if (!searchResult.isSuccess()
                && searchResult.getResultText()
                .startsWith("This forum requires that you wait")) {
            owner.previousQuery = "";
            Toast.makeText(owner.searchActivity,
                    searchResult.getResultText(), Toast.LENGTH_SHORT).show();
        }
        List<Topic> topics = searchResult.getTopics();
        ArrayList topicWithRepliesArrayList = new ArrayList();
        if (!StringUtils.isEmpty(topics)) {

            for (Topic topic : topics) {
                // The topic's post id, author, icon, snippet and time become its single reply
                // entry.
                TopicReplyInfoBean topicReplyInfoBean =
                        new TopicReplyInfoBean();
                topicReplyInfoBean.setPostId(topic.getPostId());
                topicReplyInfoBean.setUserIconUrl(topic.getIconUrl());
                topicReplyInfoBean.setUserName(topic.getAuthorName());
                topicReplyInfoBean.setShortContent(topic.getShortContent());
                topicReplyInfoBean.setUserId(topic.getAuthorId());
                topicReplyInfoBean.setReplyTime(topic.getTimeStamp());
                topicWithRepliesArrayList.add(
                        new TopicWithReplies(topic, topicReplyInfoBean)
                );
            }
        }

        // Success and message pass through even when topics exist, leaving the subscriber to
        // choose between the no-data view and the list.
        com.syledor.tapatalkpro.bean.ResponseResult remindResult =
                new com.syledor.tapatalkpro.bean.ResponseResult();
        remindResult.setSuccess(searchResult.isSuccess());
        remindResult.setMessage(searchResult.getResultText());
        remindResult.setData(topicWithRepliesArrayList);
        return remindResult;
    }
}
