/*
 * Handles the server's answer to a block request for the user shown in a ProfileFragment. A null
 * or non-OK response only shows a failure toast. On success it sets the fragment's flag, deletes
 * any held chat connection and marks the public profile as blocking. It then refreshes the options
 * menu and the first adapter row, evicts the user from the DAO cache, removes that user's chat
 * thread and posts a block event carrying the user id.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.widget.Toast;

import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Handles the result of blocking a user: updates the profile state, drops the
 * chat data for that user and posts a block event.
 */
class ProfileBlockCallback implements ForumOpener.ForumCallback {
    /**
     * The profile whose fields are read and changed when the response arrives.
     */
    final ProfileFragment profile;

    ProfileBlockCallback(ProfileFragment profilesFragment) {
        this.profile = profilesFragment;
    }

    @Override // com.syledor.tapatalkpro.api.ForumOpener.ForumCallback
    public void onResult(ApiResponse response) {
        // A null response counts as a failure, like a non-OK status, and leaves all profile state
        // unchanged.
        if (response == null || !response.isStatusOk()) {
            Toast.makeText(this.profile.activity, this.profile.activity.getString(R.string.public_profile_block_fail), Toast.LENGTH_LONG).show();
            return;
        }
        // flag is copied into publicProfile below, so it has to be set before that copy.
        this.profile.flag = true;
        Toast.makeText(this.profile.activity, this.profile.activity.getString(R.string.blocked), Toast.LENGTH_LONG).show();
        // DaoCore.deleteEntity is called only when a chat connection is held.
        if (this.profile.userConnection != null) {
            DaoCore.deleteEntity(this.profile.userConnection);
        }
        this.profile.publicProfile.setIsBlocking(this.profile.flag);
        this.profile.activity.invalidateOptionsMenu();
        // Only row 0 is redrawn, after publicProfile has taken the new blocking state.
        this.profile.adapter.notifyItemChanged(0);
        // The id is boxed to Integer before it is handed to removeFromCache.
        DaoManager.getInstance().removeFromCache(Integer.valueOf(this.profile.tapatalkUserId));
        // The thread id is built from the user id as a string, so user 42 gives
        // ChatManager.buildThreadId("42"), wrapped in a one-element array.
        ForumUtils.removeChatThreads(new String[]{ChatManager.buildThreadId(String.valueOf(this.profile.tapatalkUserId))});
        int blockedUserId = this.profile.tapatalkUserId;
        // Listeners get the blocked user's id under the key "ttid".
        EventMessage message = new EventMessage("com.tapatalk.kontrolkalemicomforum|block_tapatalk_user");
        message.getParams().put("ttid", blockedUserId);
        ForumUtils.postEvent(message);
    }
}
