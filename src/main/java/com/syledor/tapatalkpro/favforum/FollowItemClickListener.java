/*
 * Handles taps on rows of the following list, and name and avatar taps take the same path. A user
 * with both a positive forum id and a positive forum user id gets a chooser dialog, which
 * ProfileActionDialogListener resolves. Any other user goes straight to the fragment's openChat.
 */
package com.syledor.tapatalkpro.favforum;

import android.app.AlertDialog;
import android.view.View;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.directory.follow.FollowListAdapter;
import com.tapatalk.kontrolkalemicomforum.R;

class FollowItemClickListener implements FollowListAdapter.FollowItemListener {
    private final ProfileFollowFragment fragment;

    FollowItemClickListener(ProfileFollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUserClick(UserBean user, View view, int position) {
        // Both ids must be positive; if either is zero or less, the forum message option is not
        // offered and chat opens directly.
        if (user.getFid() > 0 && user.getFuid() > 0) {
            // The tap is ignored while the activity is finishing, since a dialog could not be
            // shown on it.
            if (!fragment.activity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
                builder.setTitle(fragment.activity.getString(R.string.profiles_chat_select));
                // Item order in this array matters: ProfileActionDialogListener maps index 0 to
                // chat and index 1 to the forum message check.
                builder.setItems(R.array.profile_instant_pm_list,
                        new ProfileActionDialogListener(fragment, user));

                AlertDialog dialog = builder.create();
                dialog.show();
            }

        } else {
            fragment.openChat(user);
        }
    }

    /**
     * Follow toggling is a no-op on this list.
     */
    @Override
    public void onFollowClick(UserBean user, View view, int position, boolean isFollow) {

    }

    @Override
    public void onAvatarClick(UserBean user, View view, int position) {
        // Same branch as onUserClick, so a change to one should be mirrored in the other.
        if (user.getFid() > 0 && user.getFuid() > 0) {
            if (!fragment.activity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
                builder.setTitle(fragment.activity.getString(R.string.profiles_chat_select));
                builder.setItems(R.array.profile_instant_pm_list,
                        new ProfileActionDialogListener(fragment, user));

                AlertDialog dialog = builder.create();
                dialog.show();
            }

        } else {
            fragment.openChat(user);
        }
    }
}
