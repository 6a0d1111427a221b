/*
 * Email dialog result callback that refreshes the owning PublicProfilesFragment for every state
 * except 1.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import app.dialog.EmailDialogs;

class MenuStateListener implements EmailDialogs.ResultCallback {
    final PublicProfileAdapter owner;
    MenuStateListener(PublicProfileAdapter instance) {
        owner = instance;
    }

    @Override
    public void onResult(int state) {
        if(state == 1)
            return;
        PublicProfilesFragment fragment = owner.owner;
        // A null fragment means there is nothing to refresh.
        if(fragment != null){
            fragment.refresh();
        }
    }
}
