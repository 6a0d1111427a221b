/*
 * Shows a user's posts in two tabs, each backed by a child fragment in a ViewPager under a
 * swipe-to-refresh layout. onCreateView builds the views and both child fragments.
 * onActivityCreated then reads the forum status, user id and user name from the arguments, points
 * the refresh gesture at the current tab, attaches the pager adapter and styles the tab strip.
 * onAttach stores the host as a ForumToolbarActivity, which the tab styling and configureActionBar
 * use. The child fragments are given this fragment in newInstance, and its getters expose the
 * user, forum status and refresh layout.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import app.base.ForumToolbarActivity;

import com.google.android.material.tabs.TabLayout;
import com.syledor.tapatalkpro.activity.forum.ForumActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.ui.HideableToolbar.MultiSwipeRefreshLayout;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tools.EventHandler;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.upload.UploadTarget;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

public class ProfilePostsFragment extends BaseFragment implements EventHandler, ForumActivity, EngineCallback, UploadTarget {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View rootView;
    private MultiSwipeRefreshLayout swipeRefreshLayout;
    /**
     * This is the page at index 0, refreshed with resetAndLoad.
     */
    private StartPostsFragment repliesFragment;
    /**
     * This is the page at index 1, refreshed with reload.
     */
    private ProfileRepliesFragment postsFragment;
    private String userName;
    /**
     * Page order for the adapter, filled in onCreateView: StartPostsFragment first, then
     * ProfileRepliesFragment.
     */
    private List<BaseFragment> fragmentList;
    private ProfilePagerAdapter pagerAdapter;

    private ActionBar actionBar;
    private String userId;
    /**
     * The pager index read when a refresh starts.
     */
    private int selectedTab;
    /**
     * Set in onAttach; a host that is not a ForumToolbarActivity throws ClassCastException there.
     */
    private ForumToolbarActivity hostActivity;
    private ForumStatus forumStatus;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing is set up once the fragment has no activity.
        if (getActivity() == null)
            return;

        Bundle bundle = getArguments();
        // Without arguments, the forum status, user id and user name stay null.
        if (bundle != null) {
            setForumStatus((ForumStatus) bundle.getSerializable("tag_javabean_forumstatus"));
            setUserId(bundle.getString("tag_string_userid"));
            setUserName(bundle.getString("tag_string_username"));
        }

        swipeRefreshLayout.setColorSchemeResources(ThemeUtil.getRefreshColorResources());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reload the page of the selected tab
                selectedTab = viewPager.getCurrentItem();
                // Index 0 is the first page added in onCreateView; any other index refreshes the
                // second page.
                if (selectedTab == 0){
                    repliesFragment.resetAndLoad();
                }else {
                    postsFragment.reload();
                }
            }
        });
        // The adapter is built once per view. If onActivityCreated runs again on the same view, the
        // existing adapter is only told to refresh.
        if (pagerAdapter == null || viewPager.getAdapter() == null) {
            pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), fragmentList);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        tabLayout = rootView.findViewById(R.id.entry_profile_header_tab);
        tabLayout.setBackgroundColor(ThemeManager.getInstance().getToolbarColor(hostActivity));
        ThemeManager.getInstance().styleTabLayout(hostActivity, tabLayout);
        tabLayout.setSelectedTabIndicatorColor(ThemeManager.getInstance().getTabIndicatorColor(hostActivity));
        // View elevation exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21)
            tabLayout.setElevation(androidx.core.app.AppHelpers.dpToPx(hostActivity, 2.0F));
        ThemeManager.getInstance().styleTabLayout(hostActivity, tabLayout);

        // setupWithViewPager builds the tabs from the adapter's page titles, so the adapter has to
        // be set before this call.
        tabLayout.setupWithViewPager(viewPager);
        // The listener given here has empty callbacks, so tab events do nothing beyond what the
        // pager link already does.
        tabLayout.setOnTabSelectedListener(new TabSelectedListener(this));
        configureActionBar();
    }
    @Override
    public void onEvent(int action, Object data) {

    }

    @Override
    public void onActionBarReady(BaseActivity baseActivity) {
        // The action bar setup is applied on this callback as well as at the end of
        // onActivityCreated.
        configureActionBar();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profile_posts_layout, container, false);
        // Each view creation makes a new list and new child fragments; onActivityCreated builds a
        // new adapter whenever the pager has none.
        fragmentList = new ArrayList<>();
        viewPager = rootView.findViewById(R.id.entry_profile_viewpager);
        // A limit of 2 with two pages keeps both tab fragments alive while either one is shown.
        viewPager.setOffscreenPageLimit(2);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        repliesFragment = StartPostsFragment.newInstance(this);
        fragmentList.add(repliesFragment);
        postsFragment = ProfileRepliesFragment.newInstance(this);
        fragmentList.add(postsFragment);
        return rootView;
    }

    private void configureActionBar() {
        // Skips setup when detached or when the host is not a BaseActivity. Past this check,
        // getSupportActionBar must return a bar, because its result is used without a null check.
        if (getActivity() == null || !(hostActivity instanceof BaseActivity))
            return;
        actionBar = hostActivity.getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.ModerationActivity_item_post));
        // The bar's elevation is 0 while this fragment is attached. The tab strip carries its own
        // 2 dp, and onDetach restores the bar's 2 dp.
        if(Build.VERSION.SDK_INT >= 21)
            actionBar.setElevation(0.0F);

    }



    public void setForumStatus(ForumStatus forumStatus) {
        this.forumStatus = forumStatus;
    }
    /**
     * Most interface methods here are empty: setDone, onResponse, onEvent, onRefreshStart and
     * onRefreshEnd do nothing, while isCancelled and isDone always return false.
     */
    @Override
    public void setDone(boolean b) {
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public void onResponse(EngineResponse engineResponse) {
    }

    public void setUserId(String userid) {
        this.userId = userid;
    }

    public void setUserName(String name) {
        this.userName = name;
    }
    @Override
    public ForumStatus getForumStatus() {
        return forumStatus;
    }

    /**
     * Always returns null; getHostActivity is the method that returns the stored host.
     */
    @Override
    public Activity getActivityHost() {
        return null;
    }

    @Override
    public void onRefreshStart() {

    }

    @Override
    public void onRefreshEnd() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is stored here, before onActivityCreated and configureActionBar read it.
        hostActivity = (ForumToolbarActivity) getActivity();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Puts back the 2 dp bar elevation, but only if configureActionBar ran and stored the bar.
        if(Build.VERSION.SDK_INT >= 21){
            if (actionBar != null)
                actionBar.setElevation((float) androidx.core.app.AppHelpers.dpToPx(hostActivity, 2.0F));
        }

    }

    public BaseActivity getHostActivity() {
        return hostActivity;
    }

    public String getUserId() {
        return userId;
    }
    public String getUserName() {
        return userName;
    }

    /**
     * getItem hands out the fragments already in the shared list and never creates new instances.
     */
    private class ProfilePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        private List<BaseFragment> pages;

        public ProfilePagerAdapter(FragmentManager fm, List<BaseFragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            // A null list yields no pages: a count of 0 and null items.
            if (pages != null)
                return pages.get(position);
            return null;
        }

        @Override
        public int getCount() {
            if (pages != null)
                return pages.size();
            return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the page's type and are upper-cased. A page of any other type gets
            // the superclass title, which is not upper-cased.
            String title = "";
            if (pages.get(position) instanceof StartPostsFragment)
                title = getResources().getString(R.string.ics_slidingmenu_profiles);
            else if (pages.get(position) instanceof ProfileRepliesFragment)
                title = getResources().getString(R.string.profiles_replies);
            else
                return super.getPageTitle(position);

            return title.toUpperCase();
        }
    }


    /**
     * Returns the layout found in onCreateView, or null before that.
     */
    public MultiSwipeRefreshLayout getSwipeRefreshLayout(){
        return swipeRefreshLayout;
    }
}
