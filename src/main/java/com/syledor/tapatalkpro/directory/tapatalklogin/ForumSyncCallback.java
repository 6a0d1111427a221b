package com.syledor.tapatalkpro.directory.tapatalklogin;

import com.syledor.tapatalkpro.action.directory.ForumSyncAction;
import com.syledor.tapatalkpro.util.ForumUtils;

import java.lang.ref.WeakReference;

/**
 * After the device's forums were added to the account, the forum list is reloaded while the
 * login screen is still there.
 */
class ForumSyncCallback implements ForumSyncAction.Callback {
    private final WeakReference<ObLoginFragment> fragmentRef;

    ForumSyncCallback(ObLoginFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onSynced(boolean success) {
        ObLoginFragment fragment = fragmentRef.get();
        if (success && fragment != null && fragment.isAdded()) {
            ForumUtils.refreshForumList();
        }
    }
}
