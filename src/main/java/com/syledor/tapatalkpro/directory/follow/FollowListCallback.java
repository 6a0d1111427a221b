/*
 * Receives the user list emitted for the fragment, adds it to the adapter and swaps the no-data
 * view for the list.
 */
package com.syledor.tapatalkpro.directory.follow;

import android.view.View;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;

import rx.functions.Action1;

class FollowListCallback implements Action1 {
    final FollowListFragment fragment;

    FollowListCallback(FollowListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Object object) {
        ArrayList<UserBean> items = (ArrayList<UserBean>) object;
        // An empty list leaves the views and isCacheLoaded unchanged, so whatever the fragment was
        // showing stays visible.
        if (!StringUtils.isEmpty(items)) {
            fragment.adapter.addUsers(items, false);
            fragment.adapter.notifyDataSetChanged();
            fragment.recyclerView.setVisibility(View.VISIBLE);
            fragment.noDataView.setVisibility(View.GONE);
            fragment.isCacheLoaded = true;
        }
    }
}
