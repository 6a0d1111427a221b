/*
 * Handles the server's answer to an unblock request for the user on a ProfileFragment. On an OK
 * response it clears flag, reconnects the chat user to a BUser fetched or created for the Tapatalk
 * user id with connection type 2, and stores the matching BUserConnection in the fragment. It then
 * updates the public profile, the options menu and the first adapter row. A null or failed
 * response only shows a failure toast.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.widget.Toast;

import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.BUserConnection;
import com.ralberia.chatsdk.dao.BUserConnectionDao;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.tapatalk.kontrolkalemicomforum.R;

import de.greenrobot.dao.Property;

/**
 * Handles the result of unblocking a user: restores the chat connection and
 * updates the profile state.
 */
class ProfileUnblockCallback implements ForumOpener.ForumCallback {
    final ProfileFragment profile;

    ProfileUnblockCallback(ProfileFragment profilesFragment) {
        this.profile = profilesFragment;
    }

    @Override // com.syledor.tapatalkpro.api.ForumOpener.ForumCallback
    public void onResult(ApiResponse response) {
        if (response != null && response.isStatusOk()) {
            this.profile.flag = false;
            Toast.makeText(this.profile.activity, this.profile.activity.getString(R.string.unblocked), Toast.LENGTH_LONG).show();
            this.profile.chatUser.connectUser((BUser) DaoCore.fetchOrCreateEntity(BUser.class, String.valueOf(this.profile.tapatalkUserId)), 2);
            // The lookup uses owner id, entity id and type 2, the same type passed to connectUser
            // above, so the fragment ends up holding the connection just made, which the block
            // callback deletes.
            this.profile.userConnection = DaoCore.fetchEntityWithProperties(BUserConnection.class, new Property[]{BUserConnectionDao.Properties.OwnerId, BUserConnectionDao.Properties.EntityID, BUserConnectionDao.Properties.Type}, this.profile.chatUser.getId(), String.valueOf(this.profile.tapatalkUserId), 2);
            this.profile.publicProfile.setIsBlocking(this.profile.flag);
            this.profile.activity.invalidateOptionsMenu();
            this.profile.adapter.notifyItemChanged(0);
            return;
        }
        Toast.makeText(this.profile.activity, this.profile.activity.getString(R.string.public_profile_unblock_fail), Toast.LENGTH_LONG).show();
    }
}
