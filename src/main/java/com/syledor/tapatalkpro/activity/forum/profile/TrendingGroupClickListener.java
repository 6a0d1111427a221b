/*
 * Handles taps on a forum card inside TrendingGroupsAdapter. A tap on the follow icon follows that
 * forum through ForumFollowManager and redraws the row when the follow reports true. A tap
 * anywhere else hands the forum to the adapter's ForumActionListener. The adapter's forums list
 * and context are read at tap time, so the position must still index that list.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.view.View;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.syledor.tapatalkpro.util.ForumFollowManager;
import com.tapatalk.kontrolkalemicomforum.R;

import rx.Subscriber;

class TrendingGroupClickListener implements CardClickListener {
    final TrendingGroupsViewHolder.TrendingGroupsAdapter adapterHolder;
    TrendingGroupClickListener(TrendingGroupsViewHolder.TrendingGroupsAdapter instance) {
        this.adapterHolder = instance;
    }

    @Override
    public void onItemClick(View view, final int position) {
        if (view.getId() == R.id.follow_icon) {
            TapatalkForum tapatalkForum = adapterHolder.forums.get(position);
            // A null entry ends the follow branch before anything is tagged, tracked or sent.
            if(adapterHolder.forums.get(position) == null)
                return;
            // The forum object itself is tagged with the "Profile" channel before the follow
            // request.
            adapterHolder.forums.get(position).setChannel("Profile");
            ForumFollowManager forumFollowUtil = new ForumFollowManager(((Activity) adapterHolder.context));
            String blogOrForum = "Forum";
            // Site type 3 is tracked as "Blog"; every other type is tracked as "Forum".
            if(tapatalkForum.getSiteType() == 3){
                blogOrForum = "Blog";
            }
            forumFollowUtil.setTrackInfo("SearchEntryView", blogOrForum, blogOrForum, -1);
            // The context must be a BaseActivity for this cast, and bindToLifecycle ties the
            // follow request to that activity's lifecycle.
            forumFollowUtil.followForum(tapatalkForum)
                    .compose(((BaseActivity)adapterHolder.context).bindToLifecycle())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Object o) {
                            // Only a true result redraws the row; false, an error or completion
                            // changes nothing.
                            if((boolean)o){
                                adapterHolder.notifyItemChanged(position);
                            }
                        }
                    });
        }else {
                TapatalkForum tapatalkForum = adapterHolder.forums.get(position);
                // The listener opens the forum tapped.
                ProfileAdapter.ForumActionListener listener = adapterHolder.listener;
                listener.onForumClick(view, tapatalkForum);
        }
    }
}
