package com.syledor.tapatalkpro.directory.search;

import com.syledor.tapatalkpro.action.directory.UserGroupSearch;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.net.ApiResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Takes the next page of the remote user search: adds its groups to the list, or marks the end
 * when the page brings none.
 */
class LoadMoreSearchListener implements UserGroupSearch.UserSearchCallback {
    final SearchFollowUserActivity activity;
    final UserGroupSearch search;

    LoadMoreSearchListener(SearchFollowUserActivity activity, UserGroupSearch search) {
        this.activity = activity;
        this.search = search;
    }

    @Override
    public void onResult(ApiResponse apiResponse, String keyword) {
        activity.loadingMore = false;
        activity.adapter.removeLoadingFooter();
        LinkedHashMap<String, ArrayList<UserBean>> groups = apiResponse == null ? null : search.parseUserGroups(apiResponse);
        if (groups == null || groups.isEmpty()) {
            activity.endReached = true;
        } else {
            activity.adapter.appendGroupedUsers(groups);
        }
        activity.adapter.notifyDataSetChanged();
    }
}
