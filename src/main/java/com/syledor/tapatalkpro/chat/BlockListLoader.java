/*
 * Turns a list of blocked user ids into stored user entities once a boolean result arrives. It
 * appends them to the activity's blockedUsers, removes the loading footer and hands the collected
 * users to the adapter for a redraw.
 */
package com.syledor.tapatalkpro.chat;

import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;

import java.util.Iterator;
import java.util.List;

class BlockListLoader implements ChatManager.BooleanCallback {
    final ChatBlockListActivity activity;
    final List list;

    BlockListLoader(ChatBlockListActivity chatBlockListActivity, List list) {
        this.activity = chatBlockListActivity;
        this.list = list;
    }
    @Override
    public void onResult(boolean result) {
        // The result flag is not read, so the ids are loaded whatever its value. Each entry is
        // cast to String, so the list must hold only strings.
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            String userId = (String) iterator.next();
            BUser user = DaoCore.fetchEntity(BUser.class, userId);
            activity.blockedUsers.add(user);
        }
        // The footer is removed only when one is attached and loadingView exists.
        if (activity.participatesList.getFooterViewsCount() > 0 && activity.loadingView != null) {
            activity.participatesList.removeFooterView(activity.loadingView);
        }
        activity.adapter.setUsers(activity.blockedUsers);
        activity.adapter.notifyDataSetChanged();
    }
}
