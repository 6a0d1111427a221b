/*
 * Receives a public profile for ProfileFragment and merges it into the fragment's state and list.
 * It keeps the profile and its blocking flag and refreshes the views in public mode. It also
 * labels each listed forum with the display name of the matching forum account. The forums other
 * than the current one are then appended to the adapter under a header entry. A failed load or a
 * null profile only hides the loading view.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.view.View;

import com.syledor.tapatalkpro.api.UserProfileApi;
import com.syledor.tapatalkpro.bean.PublicProfilesBean;
import com.syledor.tapatalkpro.bean.PublicProfilesForumAccount;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.StringUtils;

class ProfileLoadCallback implements UserProfileApi.PublicProfileCallback {
    final ProfileFragment fragment;

    ProfileLoadCallback(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPublicProfile(boolean success, String errorMsg, PublicProfilesBean info) {
        fragment.loadingView.setVisibility(View.GONE);
        if (!success || info == null)
            return;
        fragment.publicProfile = info;
        fragment.flag = fragment.publicProfile.isBlocking();
        if (fragment.isPublicProfile) {
            fragment.refreshViews();
        }

        // Each forum's id is compared, as a string, with the fid of every account; when several
        // accounts match, the last one's display name wins.
        if (info.getTapatalkForums() != null) {
            for (TapatalkForum tf : fragment.publicProfile.getTapatalkForums()) {
                String fid = String.valueOf(tf.getId());
                for (PublicProfilesForumAccount pa : fragment.publicProfile.getPublicProfilesForumAccounts()) {
                    String innerFid = pa.getFid();
                    if (fid.equals(innerFid)) {
                        tf.setUserName(pa.getDisplayName());
                    }
                }

                // The forum the user is currently in is skipped. With a current forum of id 5 and
                // profile forums 5 and 7, only 7 is added; without a forum status, every forum is
                // added.
                if ((fragment.forumStatus != null && !tf.getId().equals(fragment.forumStatus.getId()))
                        || fragment.forumStatus == null) {
                    fragment.forumList.add(tf);
                }

            }
            // Public mode prefers the Tapatalk username and falls back to the profile's own name.
            // Forum mode prefers the forum username and falls back to the Tapatalk one.
            String userName = "";
            if (fragment.isPublicProfile) {
                if (StringUtils.isEmpty(fragment.tapatalkUsername)) {
                    if (!StringUtils.isEmpty(fragment.publicProfile.getUserName())) {
                        userName = fragment.publicProfile.getUserName();
                    }
                } else {
                    userName = fragment.tapatalkUsername;
                }
            } else {
                if (!StringUtils.isEmpty(fragment.username)) {
                    userName = fragment.username;
                } else {
                    userName = fragment.tapatalkUsername;
                }
            }
            // The extras map goes in first as a header carrying the name and forum list, followed
            // by the forums themselves; nothing is added when every forum was filtered out.
            if (fragment.forumList.size() > 0) {
                fragment.extras.put("username", userName);
                fragment.extras.put("tk-forums", fragment.forumList);
                fragment.adapter.getItems().add(fragment.extras);
                fragment.adapter.getItems().addAll(fragment.forumList);
            }
        }
        fragment.updateAdditionalInfo();
    }
}
