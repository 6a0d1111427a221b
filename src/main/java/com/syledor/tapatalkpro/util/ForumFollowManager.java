package com.syledor.tapatalkpro.util;

import android.app.Activity;
import android.view.View;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.action.directory.AccountAdder;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.directory.account.ForumFollowAction;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tools.DebugLog;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

/**
 * Follows a forum for the user: keeps it as a favorite with the user's account on it (a guest
 * account when not signed in there) and tells the open screens; unfollowing goes through
 * {@link ForumFollowAction}. The track values say where the follow came from, for the log.
 */
public class ForumFollowManager {

    private final Activity activity;
    private String source = "";
    private String trackView = "";
    private String trackType = "";

    public ForumFollowManager(Activity activity) {
        this.activity = activity;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** Where the follow happens: the screen, the forum type, its label and position. */
    public void setTrackInfo(String view, String type, String label, int position) {
        this.trackView = view;
        this.trackType = type;
    }

    public void setTrackingInfo(String view, String type, String label, int position) {
        setTrackInfo(view, type, label, position);
    }

    public void trackEvent(String view, String type, String label, int position) {
        setTrackInfo(view, type, label, position);
    }

    /** Follows at once (its callers don't subscribe) and emits whether the forum is now a favorite. */
    public Observable<Boolean> follow(final TapatalkForum forum) {
        return Observable.just(followNow(forum));
    }

    /** Emits true once the forum is a favorite, then completes; follows when subscribed to. */
    public Observable<Boolean> followForum(final TapatalkForum forum) {
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(Emitter<Boolean> emitter) {
                emitter.onNext(followNow(forum));
                emitter.onCompleted();
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /** Follows at once; the channel is the forum id it was followed from. */
    public void followForum(TapatalkForum forum, String channel) {
        forum.setChannel(channel);
        followNow(forum);
    }

    /** Unfollows a favorite forum, follows any other. Emits true when done. */
    public Observable<Boolean> toggleFollow(TapatalkForum forum) {
        if (forum.isFavorite() && activity instanceof BaseActivity) {
            return new ForumFollowAction((BaseActivity) activity, forum).followForum();
        }
        return followForum(forum);
    }

    /** The button follows or unfollows the forum and shows the new state. */
    public View.OnClickListener getFollowClickListener(final TapatalkForum forum, final FollowButton button) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button.toggleFollow();
                toggleFollow(forum).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean done) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        button.toggleFollow();
                    }
                });
            }
        };
    }

    private boolean followNow(TapatalkForum forum) {
        if (activity == null || forum == null) return false;
        DebugLog.d("ForumFollow", "follow " + forum.getId() + " from " + source + " " + trackView + " " + trackType);
        forum.setFavorite(true);
        forum.setListOrder(System.currentTimeMillis());
        new ForumManager().saveForum(forum);
        if (forum.getUserIdInt() > 0) new AccountAdder(activity).addForumAccount(forum, "", forum.getChannel(), 0);
        else new AccountAdder(activity).addGuestAccount(forum);
        ForumUtils.onForumFollowed(forum);
        return true;
    }
}
