/*
 * Handles the permission-check feed response that gates creating a topic. It copies the feed state
 * into CreateTopicActivity, then either shows an error or calls proceedWithPost. A null response
 * is treated as a network error. onError only prints the stack trace, and onCompleted does
 * nothing.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import com.syledor.tapatalkpro.directory.feed.FeedActions;
import com.syledor.tapatalkpro.directory.feed.FeedHeader;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.xml.TopicFeedState;
import com.tapatalk.kontrolkalemicomforum.R;

import rx.Subscriber;

class CreateTopicResponseSubscriber extends Subscriber {
    final CreateTopicActivity activity;

    CreateTopicResponseSubscriber(CreateTopicActivity activity){
        this.activity=activity;
    }
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onNext(Object o) {
        EngineResponse engineResponse = (EngineResponse) o;
        if(engineResponse==null){
            activity.showError(this.activity.context.getString(R.string.network_error));
            return;
        }
        // Read before the success check because the success branch uses it. A null state makes the
        // first getter throw inside the try, where the exception is swallowed and the earlier
        // flags stay in place.
        TopicFeedState state = (TopicFeedState) engineResponse.getResponse(true);
        if (engineResponse.isSuccess()) {
            try{
                activity.loaded = state.isLoaded();
                activity.hasMore = state.isHasMore();
                activity.loading = state.isLoading();
                activity.items = state.getItems();
                activity.refreshing = state.isRefreshing();
                activity.updateViews();
                activity. updateOptions();
                activity.invalidateOptionsMenu();
            }catch (Exception ignored){

            }
            // Posting is refused only when hasMore is false and the forum has a non-empty name;
            // the forum name is then appended to the permission message. In every other case the
            // post goes ahead.
            if (!activity.hasMore && activity.forum != null && !StringUtils.isEmpty(activity.forum.getName()))
                activity.showError(activity.getString(R.string.compose_cannotpost_noenough_permission) + " " + activity.forum.getName());
            else
                activity.proceedWithPost();
        }else if(engineResponse.getResultReason()==259){
            // result reason 259 is handed to the feed's error handling
            FeedHeader feedHeader=new FeedHeader("create_topic",259,engineResponse.getErrorMessage());
            FeedActions.handleErrorStatus(feedHeader,activity.context,activity.forumStatus);
        }else{
            // This branch does not update hasMore, so it holds whatever value was set earlier, and
            // that value decides between showing the server's error and posting anyway.
            if (!activity.hasMore && activity.forum != null && !StringUtils.isEmpty(activity.forum.getName()))
                activity.showError(engineResponse.getErrorMessage());
            else
                activity.proceedWithPost();
        }
    }
}
