/*
 * Shows a forum's member lists as pages of a ViewPager, each page a PeopleFragment. Page 0 is
 * always created. Page 1 and the tab strip above the pager appear only when
 * getStatus().isCanApprove() is true. Tab clicks (AllTabClickListener, PendingTabClickListener)
 * and swipes (TabPageChangeListener) all end in selectTab, so the highlighted tab follows the
 * visible page. The activity closes itself when no status is available, and its menu adds a search
 * action for the current forum.
 */
package com.syledor.tapatalkpro.forum.home.people;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.base.ForumToolbarActivity;
import androidx.core.content.ContextCompat;

import com.syledor.tapatalkpro.forum.search.ForumSearchListActivity;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

public class MembersContainerActivity extends ForumToolbarActivity {
    /**
     * Package-visible so the tab click listeners can move the pager directly.
     */
    ViewPager viewPager;
    private TextView allTab;
    private TextView pendingTab;
    private View topTab;
    /**
     * Pages in pager order; the adapter reads this list for both count and items, so index 0 is
     * the All page and index 1 the Pending page.
     */
    private List<BaseFragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_members_container);
        View toolbarContainer = findViewById(R.id.toolbar);
        setupToolbar(toolbarContainer);
        // Bail out before touching any views, because everything below and the search action read
        // getStatus() without a null check.
        if (getStatus() == null) {
            finish();
            return;
        }

        allTab = (TextView) findViewById(R.id.all);
        pendingTab = (TextView) findViewById(R.id.pending);
        viewPager = (ViewPager) findViewById(R.id.container);
        topTab = findViewById(R.id.members_top_tab);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        if (null != actionBar) {
            actionBar.setTitle(getString(R.string.members));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        boolean isCanManageBan = getStatus().isCanApprove();
        fragments = new ArrayList<>();
        fragments.add(PeopleFragment.newInstance(0, isCanManageBan));
        if (isCanManageBan) {
            fragments.add(PeopleFragment.newInstance(1, isCanManageBan));
            topTab.setVisibility(View.VISIBLE);
            // Colours the All tab as selected from the start, matching the pager starting on page
            // 0.
            selectTab(0);
            allTab.setOnClickListener(new AllTabClickListener(this));
            pendingTab.setOnClickListener(new PendingTabClickListener(this));
        } else {
            topTab.setVisibility(View.GONE);
        }

        MembersPagerAdapter adapter = new MembersPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // A limit equal to the page count (1 or 2) keeps every page alive, so switching tabs does
        // not rebuild the other list.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setBackgroundColor(TkUtils.getThemeColor(this, R.color.background_gray_l, R.color.dark_bg_color));
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new TabPageChangeListener(this));
    }

    /**
     * Gives the tab at pos the emphasised theme colour and the other tab gray; 0 marks All, 1
     * marks Pending, and any other value leaves both gray.
     */
    void selectTab(int pos) {
        TextView[] tabs = new TextView[]{allTab, pendingTab};
        int bold = TkUtils.getThemeColor(this, R.color.text_black_3b, R.color.all_white);
        int normal = ContextCompat.getColor(this, R.color.text_gray_99);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == pos ? bold : normal);
        }
    }

    /**
     * Opens the screen, passing the forum id as the "tapatalk_forum_id" intent extra.
     */
    public static void start(Activity activity, Integer forumId) {
        Intent intent = new Intent(activity, MembersContainerActivity.class);
        intent.putExtra("tapatalk_forum_id", forumId);
        activity.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 7008 is the key that onOptionsItemSelected matches to launch search.
        MenuItem searchItem = menu.add(Menu.NONE, 7008, Menu.NONE,
                this.getString(R.string.forumnavigateactivity_menu_search));
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        Drawable iconDrawable_search = ThemeManager.getInstance()
                .getDrawable(activity,
                        R.drawable.ic_menu_search_dark);
        searchItem.setIcon(iconDrawable_search);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 7008:
                ForumSearchListActivity.startSearch(this,getStatus().getId(),0);
                break;
        }

        // Every item, including search, is still passed on to the parent implementation.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Serves pages straight from fragments, so the pager shows one or two pages depending on the
     * flag read in onCreate.
     */
    private class MembersPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public MembersPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
