/*
 * When the sign-in card's button is clicked, starts the join screen from the adapter's activity
 * with source tag data_from_entry_profile.
 */
package com.syledor.tapatalkpro.directory.profile;

import android.view.View;

import com.syledor.tapatalkpro.directory.tapatalklogin.ObJoinActivity;

class LoginClickListener implements View.OnClickListener {
    final EntryProfileAdapter adapter;

    @Override
    public void onClick(View view) {
        ObJoinActivity.startJoin(adapter.activity, "data_from_entry_profile", null);
    }

    LoginClickListener(EntryProfileAdapter inadapter) {
        adapter = inadapter;
    }
}
