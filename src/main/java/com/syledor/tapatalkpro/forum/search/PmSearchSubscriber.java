/*
 * Main-thread subscriber for PmSearchFragment's user search. On failure it shows the error as an
 * empty state; otherwise it flags ignored users as blocking and hands the list to the fragment's
 * adapter.
 */
package com.syledor.tapatalkpro.forum.search;

import com.syledor.tapatalkpro.api.OnlineUsers;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

class PmSearchSubscriber extends Subscriber {
    final PmSearchFragment fragment;

    PmSearchSubscriber(PmSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        fragment.showNoData(e.getMessage(), R.drawable.empty_topic);
        fragment.recyclerView.setFootViewVisible(false);
        // The failed query may be sent again.
        fragment.previousQuery = null;
    }

    @Override
    public void onNext(Object result) {
        OnlineUsers.OnlineUsersResult usersResult = (OnlineUsers.OnlineUsersResult) result;
        List<UserBean> users = usersResult.users;
        // The error state is shown only for an unsuccessful result with no users; an unsuccessful
        // result that still has users is listed like a normal one.
        if (!usersResult.success && (users == null || users.size() == 0)) {
            fragment.showNoData(usersResult.errorMessage, R.drawable.empty_topic);
            fragment.recyclerView.setFootViewVisible(false);
        } else {
            if (!StringUtils.isEmpty(users)) {
                // Users whose forum id is on the forum's ignored list are marked blocking, and
                // UserViewHolder then hides their follow button.
                ArrayList<String> ignoreUidList = fragment.forumStatus.getIgnoredUidList();
                for (UserBean user : users) {
                    if (ignoreUidList.contains(String.valueOf(user.getFuid())))
                        user.setBlocking(true);
                }
                fragment.hideNoData();
            } else {
                fragment.applySubtitle(fragment.query);
            }
            fragment.recyclerView.setFootViewVisible(false);
            // An empty list is still passed in, so it clears any earlier rows.
            fragment.adapter.setUsers(users);
        }
    }
}
