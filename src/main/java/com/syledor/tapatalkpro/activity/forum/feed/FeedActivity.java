package com.syledor.tapatalkpro.activity.forum.feed;

import android.content.Context;

import com.syledor.tapatalkpro.account.SubscribedTopicsApi.SubscribedTopicsResult;
import com.syledor.tapatalkpro.account.ThreadUsersLoader;
import com.syledor.tapatalkpro.account.ThreadUsersLoader.ThreadUsers;
import com.syledor.tapatalkpro.account.TopicsApi;
import com.syledor.tapatalkpro.bean.FeedItem;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.feedlist.TopicPreviewLoader;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * The activity of a forum as its feed shows it, each part as a feed item: who is active in the
 * forum (type 1), a list of topics (type 6) and the unread discussions (type 7), the topics with
 * their previews.
 */
public class FeedActivity {

    final Context context;
    final ForumStatus forumStatus;
    final TapatalkForum forum;

    public FeedActivity(Context context, ForumStatus forumStatus) {
        this.context = context;
        this.forumStatus = forumStatus;
        this.forum = forumStatus.tapatalkForum;
    }

    String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * The users active in the forum, as one type-1 item.
     */
    public Observable<FeedItem<ThreadUsers>> loadActiveUsers() {
        return new ThreadUsersLoader(context).loadUsers(forum.getId())
                .flatMap(new ActivityItemMapper(this));
    }

    /**
     * At most five of the given topics, with the follow state of their authors checked, as one
     * type-6 item.
     */
    public Observable<FeedItem<List>> loadTopicList(List<Topic> topics) {
        return new TopicFetchParent(this).fetch(topics).map(new TopicListMapper(this));
    }

    /**
     * The unread discussions with their previews, as one type-7 item (or the error the request
     * ended with).
     */
    public Observable<FeedItem> loadUnread() {
        return new TopicsApi(context, forumStatus).getUnreadTopics()
                .flatMap(new Func1<SubscribedTopicsResult, Observable<SubscribedTopicsResult>>() {
                    @Override
                    public Observable<SubscribedTopicsResult> call(SubscribedTopicsResult result) {
                        return withPreviews(result);
                    }
                })
                .map(new UnreadSectionMapper(this));
    }

    /**
     * The result again, its topics given their previews. A failed or empty result is passed on as
     * it is.
     */
    Observable<SubscribedTopicsResult> withPreviews(final SubscribedTopicsResult result) {
        if (!result.success || StringUtils.isEmpty(result.topics)) {
            return Observable.just(result);
        }
        final TopicsState state = new TopicsState(result);
        return Observable.create(new Action1<Emitter<SubscribedTopicsResult>>() {
            @Override
            public void call(Emitter<SubscribedTopicsResult> emitter) {
                ArrayList<String> topicIds = new ArrayList<>();
                for (Object topic : state.topics) {
                    topicIds.add(((Topic) topic).getId());
                }
                new TopicPreviewLoader(context, new TopicsLoadCallback(state, emitter))
                        .requestPreview(String.valueOf(forum.getId()), topicIds);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * A topics result while the previews of its topics are fetched.
     */
    static class TopicsState {
        final SubscribedTopicsResult subscribed;
        final List topics;

        TopicsState(SubscribedTopicsResult subscribed) {
            this.subscribed = subscribed;
            this.topics = new ArrayList<>(subscribed.topics);
        }
    }
}
