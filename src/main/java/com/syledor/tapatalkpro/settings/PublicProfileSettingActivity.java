/*
 * Settings screen that hosts PublicProfileFragment in the content_frame container below a toolbar
 * whose up arrow closes the activity.
 */
package com.syledor.tapatalkpro.settings;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

public class PublicProfileSettingActivity extends AppCompatActivity {

    public PublicProfileFragment contentFragment;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in effect when the layout inflates.
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        contentFragment = new PublicProfileFragment();
        Toolbar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.setting_public_profile));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        Fragment newFragment = contentFragment;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // On recreation the fragment manager has already restored a fragment into content_frame,
        // so it is replaced by the new instance instead of a second one being added on top.
        if (getFragmentManager().findFragmentById(R.id.content_frame) == null) {
            // commitAllowingStateLoss avoids the IllegalStateException thrown when committing
            // after state is saved, at the cost of losing the transaction in that case.
            transaction.add(R.id.content_frame, newFragment, String.valueOf(newFragment.hashCode())).commitAllowingStateLoss();
        } else {
            transaction.replace(R.id.content_frame, newFragment, String.valueOf(newFragment.hashCode())).commitAllowingStateLoss();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply finishes this screen; other items fall through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
