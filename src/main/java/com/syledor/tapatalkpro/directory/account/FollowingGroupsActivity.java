/*
 * Hosts FollowingGroupsFragment in a themed screen titled with the groups string; the forum
 * adapter in this package changes its row layout when its context is this activity.
 */
package com.syledor.tapatalkpro.directory.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

public class FollowingGroupsActivity extends BaseActivity {

    public static void launch(Context context){
        Intent intent = new Intent(context, FollowingGroupsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place when the window and views
        // are created.
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        setupToolbar(findViewById(com.facebook.ads.R.id.toolbar));
        setTitle(getString(R.string.groups));
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState != null) return;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        FollowingGroupsFragment frag = FollowingGroupsFragment.newInstance(this, false);
        ft.add(R.id.content_frame, frag);
        ft.commit();
    }
}
