/*
 * Shows three swipeable tabs, for history, photos and attachments, in a ViewPager tied to a
 * TabLayout, plus an indefinite snackbar offering to clear the history. onCreate fills the
 * fragments list, whose order sets both page order and page titles, attaches the adapter, moves to
 * the page given by the "tag_page" extra and then calls showClearHistorySnackbar. The snackbar is
 * created once and shown only while page 0 is current; onPageSelected shows it on page 0 and
 * dismisses it on the others. Its action calls clearHistory on historyFragment, which the adapter
 * keeps pointed at the history fragment that is attached.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import app.base.BaseActivity;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

public class MyHistoryActivity extends BaseActivity implements ViewPager.OnPageChangeListener, AppBarLayout.OnOffsetChangedListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MyHistoryActivity.TabPagerAdapter pagerAdapter;
    private MyPhotosFragment photosFragment;
    private AppBarLayout appBarLayout;
    private MyAttachmentsFragment attachmentsFragment;
    private MyHistoryFragment historyFragment;
    private CoordinatorLayout coordinatorLayout;
    private ActionBar actionBar;
    private Toolbar historyToolbar;
    /**
     * Index 0 is history, 1 photos and 2 attachments; the adapter's titles array uses the same
     * indexes.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    Snackbar snackbar;

    private class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        /**
         * getPageTitle reads this array by position, so its length has to cover every page that
         * getCount reports from fragments.
         */
        private String[] titles = new String[]{getString(R.string.my_history), getString(R.string.my_photos), getString(R.string.my_attachments)};
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
                return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can return a fragment already registered with the
            // FragmentManager, for example after the activity is recreated, instead of the one
            // from getItem; capturing it here keeps historyFragment on the instance actually on
            // screen.
            Object item = super.instantiateItem(container, position);
            if (item instanceof MyHistoryFragment) {
                historyFragment = (MyHistoryFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_photos_layout);
        historyToolbar = findViewById(R.id.toolbar);
        setupToolbar(historyToolbar);
        actionBar = getSupportActionBar();
        appBarLayout = findViewById(R.id.my_photo_appbar);
        appBarLayout.addOnOffsetChangedListener(this);
        viewPager = findViewById(R.id.my_photo_viewpager);
        tabLayout = findViewById(R.id.my_photo_tablayout);
        // A limit of 3 is more than the two neighbours any page can have, so all three fragments
        // stay alive while switching tabs.
        viewPager.setOffscreenPageLimit(3);
        coordinatorLayout = findViewById(R.id.coordinator);
        photosFragment = new MyPhotosFragment();
        attachmentsFragment = new MyAttachmentsFragment();
        historyFragment = MyHistoryFragment.newInstance();
        fragments.add(historyFragment);
        fragments.add(photosFragment);
        fragments.add(attachmentsFragment);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The Me tab opens the history (0) or the photos (1); the snackbar follows the pages after.
        viewPager.setCurrentItem(getIntent().getIntExtra("tag_page", 0));
        viewPager.addOnPageChangeListener(this);
        if (actionBar != null) {
            actionBar.setTitle(R.string.my_history);
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setCurrentItem, so the snackbar appears at start only if the starting page is
        // 0.
        showClearHistorySnackbar();
    }

    /**
     * Hides the snackbar if it was built and otherwise does nothing; the field is not cleared, so
     * a later showClearHistorySnackbar shows the same instance again.
     */
    public void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    public void showClearHistorySnackbar() {
        // Built lazily and kept, so later calls from onPageSelected reuse the same instance and
        // action listener.
        if (snackbar == null) {
            snackbar = Snackbar.make(coordinatorLayout, getString(R.string.clear_all_history), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(getString(R.string.clear).toUpperCase(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action targets the history fragment the pager currently holds.
                    historyFragment.clearHistory();
                }
            });
        }
        if (viewPager.getCurrentItem() == 0) {
            snackbar.show();
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int value) {

    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            showClearHistorySnackbar();
        } else {
            // The snackbar exists here once onCreate has finished, because onCreate builds it
            // through showClearHistorySnackbar.
            snackbar.dismiss();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appBarLayout != null) {
            // Removes the listener registered in onCreate, so the app bar stops calling back into
            // this activity.
            appBarLayout.removeOnOffsetChangedListener(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (attachmentsFragment != null) {
            // Passes the results on to the attachments fragment after the activity's own handling.
            attachmentsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
