/*
 * Delivers mapped topic results to SearchTopicsFragment. It shows a no-data message when a failure
 * returned nothing; otherwise it adds the topic groups and moves to the next page. onNext and
 * onError both clear isLoading, and onCompleted does nothing.
 */
package com.syledor.tapatalkpro.forum.search;

import com.tapatalk.kontrolkalemicomforum.R;
import com.syledor.tapatalkpro.bean.ResponseResult;

import java.util.List;

import rx.Subscriber;

class TopicSearchResultSubscriber extends Subscriber {
    final SearchTopicsFragment owner;

    TopicSearchResultSubscriber(SearchTopicsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // On error, the query subtitle is shown only while the adapter holds no data.
        if (!owner.adapter.hasData()) {
            owner.applySubtitle(owner.query);
        }
        owner.isLoading = false;
    }

    @Override
    public void onNext(Object o) {
        ResponseResult remindResult = (ResponseResult) o;
        owner.hideNoData();
        // The no-data view appears only when the message is non-empty, success is false, and the
        // data is null or empty; a failure that still returned topics shows them.
        if (!"".equals(remindResult.getMessage())
                && !remindResult.isSuccess() &&
                (remindResult.getData() == null
                || ((remindResult.getData()) != null
                && ((List) remindResult.getData()).size() == 0))) {
            owner.showNoData(remindResult.getMessage(), R.drawable.empty_topic);
        } else {

            owner.adapter.setKeyword(owner.query);
            owner.adapter.addTopicGroups((List) remindResult.getData());
            if (owner.adapter.isEmpty()) {
                owner.applySubtitle(owner.query);
            }
            // Advances the page after every displayed response, including an empty one.
            owner.nextPage();
        }
        owner.isLoading = false;
    }
}
