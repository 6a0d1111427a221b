/*
 * Hosts one list screen picked by the integer intent extra "tag_fragment_type": 0 builds a
 * MyActiveListFragment, 1 builds a MyHistoryFragment through newInstance, and the toolbar title
 * follows the same value. onCreate applies the theme before the superclass call, inflates the
 * layout and sets up the toolbar, then hands the chosen fragment to showFragment, which places it
 * in the fl_content container.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

public class MyActiveActivity extends BaseActivity {

    private MyActiveListFragment listFragment;
    private MyHistoryFragment historyFragment;
    private int fragmentType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_active_main_layout);
        setupToolbar(findViewById(R.id.toolbar));
        fragmentType = getIntent().getIntExtra("tag_fragment_type", 0);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // Only 1 selects the history title; 0 and any unknown value get the posts title.
            actionBar.setTitle(fragmentType == 1 ? R.string.my_history : R.string.my_posts);
        }
        BaseFragment baseFragment = null;
        // A value other than 0 or 1 leaves baseFragment null, so nothing is placed and the
        // container stays empty.
        switch (fragmentType) {
            case 0:
                listFragment = new MyActiveListFragment();
                baseFragment = listFragment;
                break;
            case 1:
                historyFragment = MyHistoryFragment.newInstance();
                baseFragment = historyFragment;
                break;
        }
        if (baseFragment != null) {
            showFragment(baseFragment);
        }
    }

    private void showFragment(BaseFragment newFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Adds when the container holds nothing yet and replaces otherwise; each fragment is
        // tagged with the decimal string of its hash code.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_content) == null) {
            transaction.add(R.id.fl_content, newFragment, String.valueOf(newFragment.hashCode()));
        } else {
            transaction.replace(R.id.fl_content, newFragment, String.valueOf(newFragment.hashCode()));
        }
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the activity, but the item still goes on to the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
