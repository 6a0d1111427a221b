/*
 * Receives the result of a follow-status check and merges each returned profile into the adapter's
 * followStatusMap, keyed by user id. It then asks the adapter to redraw so that row badges reflect
 * the new entries.
 */
package com.syledor.tapatalkpro.adapter.message;

import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.follow.UserFollowChecker;

import java.util.HashMap;
import java.util.List;

class FollowCheckHandler extends UserFollowChecker.FollowChecksCallback {
    final  ParticipatesAdapter adapter;

    FollowCheckHandler(ParticipatesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onFollowChecked(boolean success, String errorMessage,
                                List<ProfilesCheckFollowBean> profilesCheckFollowBeans) {

        if (profilesCheckFollowBeans != null) {
            for (int n = 0; n < profilesCheckFollowBeans.size(); n++) {
                ProfilesCheckFollowBean checkFollowBean = profilesCheckFollowBeans.get(n);
                // The map is created lazily because the adapter copies its reference from
                // ParticipatesActivity, and that reference may still be null.
                if (adapter.followStatusMap == null) adapter.followStatusMap = new HashMap<>();
                adapter.followStatusMap.put(checkFollowBean.getUid(), checkFollowBean);
            }
        }
        // This redraw runs even when the list is null, so rows are rebound with whatever entries
        // the map already holds.
        adapter.notifyDataSetChanged();
    }
}
