/*
 * Shows a settings fragment under a toolbar titled with the username auto-follow label, with an up
 * arrow that closes the screen.
 */
package com.syledor.tapatalkpro.chat;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

public class AutoFollowSettingactivity extends BaseActivity {

    private ActionBar actionBar;
    public AutoFollowSettingFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated layout
        // picks it up.
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        settingsFragment = new AutoFollowSettingFragment();
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.setting_username_auto_follow));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);

        Fragment fragment = settingsFragment;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // When content_frame already holds a fragment, as after the activity is recreated, the new
        // instance replaces it instead of stacking on top; the tag is the fragment's hash code as
        // text.
        if (getFragmentManager().findFragmentById(R.id.content_frame) == null) {
            transaction.add(R.id.content_frame, fragment, String.valueOf(fragment.hashCode()));
        } else {
            transaction.replace(R.id.content_frame, fragment, String.valueOf(fragment.hashCode()));
        }
        // Does not throw if state was already saved, though the change can then be lost.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i=item.getItemId();
        if (i == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
