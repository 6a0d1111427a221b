/*
 * Receives the result of a block or unblock request for the profile shown in
 * PublicProfilesFragment. On success it flips the fragment's blocked flag, then refreshes the
 * buttons, post count, follow state, profile bean and options menu that depend on it.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.widget.Toast;

import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.tapatalk.kontrolkalemicomforum.R;

class BlockToggleCallback implements ForumOpener.ForumCallback {

    final PublicProfilesFragment owner;

    BlockToggleCallback(PublicProfilesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponse response) {
        // A null response counts as a failure. The failure text is picked from the flag before any
        // change, so a failed unblock reports an unblock failure.
        if (response == null || !response.isStatusOk()) {
            Toast.makeText(owner.activity, owner.blocked ?
                    owner.activity.getString(R.string.public_profile_unblock_fail) :
                    owner.activity.getString(R.string.public_profile_block_fail), Toast.LENGTH_LONG).show();
            return;
        }
        // The toast is chosen before the flag flips, so it names the action just done: if blocked
        // was true, it reports unblocked.
        Toast.makeText(owner.activity,
                owner.blocked ? owner.activity.getString(R.string.unblocked) :
                        owner.activity.getString(R.string.blocked), Toast.LENGTH_LONG).show();
        owner.blocked = !owner.blocked;
        if (owner.blocked) {
            // Only when blocking, the local chat thread with the target user, built from the user
            // id, is cleared.
            ForumUtils.clearThreads(new String[]{ChatManager.buildThreadId(owner.targetUserId)});
        }
        owner.updateFollowButtons(owner.blocked, owner.blockedByOther);
        owner.updatePostCount(owner.profileBean.getPostCount(), owner.blocked);
        owner.resetFollowState(owner.blocked);
        owner.profileBean.setIsBlocking(owner.blocked);
        // Invalidates the options menu so it is prepared again, redrawing menu entries that depend
        // on the blocked state.
        owner.activity.invalidateOptionsMenu();
    }
}
