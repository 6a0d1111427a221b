/*
 * Lets the hosting activity add forum items to the options menu after the base fragment has
 * prepared it, if the host supports a forum menu and has it enabled.
 */
package com.syledor.tapatalkpro.menu;

import android.view.Menu;

import com.syledor.tapatalkpro.activity.directory.ics.BaseDirectoryFragment;
import com.syledor.tapatalkpro.activity.forum.ForumMenuHost;

public class ForumMenuFragment extends BaseDirectoryFragment{

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (getActivity() instanceof ForumMenuHost && ((ForumMenuHost)getActivity()).isForumMenuEnabled()) {
            ((ForumMenuHost) getActivity()).prepareForumMenu(menu);
        }
    }
}
