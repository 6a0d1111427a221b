package com.syledor.tapatalkpro.feedlist;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.AppHelpers;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syledor.tapatalkpro.activity.directory.ics.BaseDirectoryFragment;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forumhome.SubscribeTopicFragment;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.TabFragmentPagerAdapter;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tapatalkpro.view.TipView;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;
import app.base.LazyFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Pager of topic-list pages. "latest" is present only outside lite mode, so the page indices
 * depend on the forum.
 */
public class ForumDiscussionFragment extends LazyFragment implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private TabFragmentPagerAdapter pagerAdapter;
    private View bottomSheet;
    private ArrayList<TextView> tabViews;
    private ArrayList<TextView> topicTabs;
    private ForumStatus forumStatus;
    private ArrayList<BaseDirectoryFragment> fragments = new ArrayList<>();
    public int currentTab = 0;
    /**
     * Parallel to fragments: the same index means the same page. Tab views carry these strings as
     * tags.
     */
    ArrayList<String> tabTags = new ArrayList<>();

    /**
     * Only the views in topicTabs are recolored. Hidden tab views are never touched.
     */
    private void updateTabColors(int i) {
        int selectColor = TkUtils.getThemeColor(baseActivity, R.color.text_black_3b, R.color.all_white);
        int normalColor = ContextCompat.getColor(baseActivity, R.color.text_gray_99);
        for (int index = 0; index < topicTabs.size(); ++index){
            TextView tabView = topicTabs.get(index);
            tabView.setTextColor(index == i ? selectColor : normalColor);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bottomSheet.setBackgroundResource(ThemeUtil.getThemeResource(baseActivity, R.drawable.thread_bottom_background,
                R.drawable.thread_bottom_background_dark));
        attached = true;
        forumStatus = ((SlidingMenuActivity)baseActivity).getForumStatus();
        // Lite mode drops "latest", so "unread" becomes page 0 and every later page moves down by
        // one.
        if(!forumStatus.isLiteMode()) {
            TopicListFragment rootFragment = TopicListFragment.newInstance("latest", 1016);
            fragments.add(rootFragment);
            tabTags.add("latest");
        }
        TopicListFragment unreadFragment = TopicListFragment.newInstance("unread", 1013);
        SubscribeTopicFragment subscribeFragment = SubscribeTopicFragment.newInstance();
        TopicListFragment partFragment = TopicListFragment.newInstance("participated",1014);
        fragments.add(unreadFragment);
        tabTags.add("unread");
        fragments.add(subscribeFragment);
        tabTags.add("subscribe");
        fragments.add(partFragment);
        tabTags.add("participated");
        // topicTabs is built only once, even if onActivityCreated runs again.
        if (StringUtils.isEmpty(topicTabs)) {
            TabClickListener onClickListener = new TabClickListener(this);
            topicTabs = new ArrayList<>();
            for (int index = 0; index < tabViews.size(); ++index) {
                TextView tabView = tabViews.get(index);
                // Tab views beyond the page count are hidden. In lite mode there are 3 pages, so
                // the fourth view (participate) is GONE and the "all" view carries the "unread"
                // tag.
                if (index < fragments .size()) {
                    tabView.setVisibility(View.VISIBLE);
                    tabView.setTag(tabTags.get(index));
                    tabView.setOnClickListener(onClickListener);
                    topicTabs.add(tabView);
                } else {
                    tabView.setVisibility(View.GONE);
                }
            }
        }
        for (TextView textView:topicTabs){
            // Every title starts as the plain name, with no count.
            updateTabTitle((String)textView.getTag(),0);
        }
        updateTabColors(currentTab);
        bottomSheet.setVisibility(View.VISIBLE);
        viewPager.addOnPageChangeListener(this);
        SharedPreferences preferences = PreferenceUtil.getPreferences(baseActivity);
        // Restores the last tab saved for this forum, or 0 if none was saved.
        currentTab = preferences.getInt(PreferenceUtil.getForumTabKey(forumStatus.tapatalkForum),0);
        viewPager.setCurrentItem(currentTab);
        checkLoad();
    }

    /**
     * The tag must be in tabTags, because the view is looked up before the name checks. A count
     * above 0 adds " (" + AppHelpers.formatCount(count) + ")" and upper-cases the whole title; a count of 0 or less
     * shows the plain title.
     */
    private void updateTabTitle(String tag,int count) {
        TextView textView = topicTabs.get(tabTags.indexOf(tag));
        String displayText = "";
        if ("latest".equals(tag)) {
            if(count <= 0){
                displayText = getString(R.string.home_page_timeline);
            }else{
                displayText = (getString(R.string.home_page_timeline)+" ("+ AppHelpers.formatCount(count)+")").toUpperCase();
            }
        } else if ("unread".equals(tag)) {
            if(count <= 0){
                displayText = getString(R.string.home_page_unread);
            }else{
                displayText = (getString(R.string.home_page_unread)+" ("+ AppHelpers.formatCount(count)+")").toUpperCase();
            }
        } else if ("subscribe".equals(tag)) {
            if(count <= 0){
                displayText = getString(R.string.home_page_subscribed);
            }else{
                displayText = (getString(R.string.home_page_subscribed)+" ("+ AppHelpers.formatCount(count)+")").toUpperCase();
            }
        }else if ("participated".equals(tag)) {
            if(count <= 0){
                displayText = getString(R.string.home_page_participated);
            }else{
                displayText = (getString(R.string.home_page_participated)+" ("+ AppHelpers.formatCount(count)+")").toUpperCase();
            }
        } else {
            return;
        }

        textView.setText(displayText);

    }

    /**
     * The tracking names go by position in full-mode order, not by tabTags. In lite mode, position
     * 0 is tracked as "Timeline".
     */
    final void selectTab(int position) {
        // If this changes the page, onPageSelected calls selectTab once more. The nested
        // setCurrentItem targets the page already shown, so it does not recurse further.
        viewPager.setCurrentItem(position);
        currentTab = position;
        updateTabColors(position);
        String tabName = "";
        switch (position) {
            case 3:
                tabName = "Participated";
                break;
            case 0:
                tabName = "Timeline";
                break;
            case 1:
                tabName = "Unread";
                break;
            case 2:
                tabName = "Subscribe";
                break;

        }
        HashMap<String, String> params = new HashMap<>();
        params.put("Tab", "Discussion");
        params.put("Subtab", tabName);
        TapatalkTracker.getInstance().trackMap("Forum Home: Tab View", params);
    }
    public void selectSubscribeTab() {
        // indexOf returns -1 when the tag is absent, and ViewPager clamps a negative item to page
        // 0.
        viewPager.setCurrentItem(tabTags.indexOf("subscribe"));
    }
    public void selectLatestTab(){
        // In lite mode there is no "latest" page, so this lands on page 0.
        viewPager.setCurrentItem(tabTags.indexOf("latest"));
    }

    public void selectUnreadTab(){
        viewPager.setCurrentItem(tabTags.indexOf("unread"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.forum_container_fg, container, false);
        this.viewPager = v.findViewById(R.id.container);
        this.bottomSheet = v.findViewById(R.id.bottom_sheet);
        v.findViewById(R.id.h_view);
        // Stays invisible until onActivityCreated shows it.
        bottomSheet.setVisibility(View.INVISIBLE);
        tabViews = new ArrayList<>();
        tabViews.add((TextView) v.findViewById(R.id.all));
        tabViews.add((TextView) v.findViewById(R.id.unread));
        tabViews.add((TextView) v.findViewById(R.id.following));
        tabViews.add((TextView) v.findViewById(R.id.participate));
        if (ThemeSettings.isLightTheme(getActivity())) {
            viewPager.setBackgroundResource(R.color.background_gray_l);
        } else {
            viewPager.setBackgroundResource(R.color.dark_bg_color);
        }
        return  v;
    }

    @Override
    public void onEvent(EventMessage message) {
        switch (message.getEventName()) {
            case "topic_updata_unread_count":
                Map<String, Object> info = message.getData();
                // The payload must hold forumid, topic_tab and topic_unread_num. The (int) casts
                // unbox and throw if a value is null.
                int forumid = (int) info.get("forumid");
                String topicTab = (String) info.get("topic_tab");
                int unreadNum = (int) info.get("topic_unread_num");
                // Counts reported for other forums are ignored.
                if (forumid == forumStatus.getId()) {
                    updateTabTitle(topicTab, unreadNum);
                }
                break;
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(StringUtils.isNotEmpty(fragments)){
            Fragment fragment = fragments.get(viewPager.getCurrentItem());
            if(fragment != null){
                fragment.onOptionsItemSelected(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onTabReselected() {
        if(fragments != null && viewPager != null && fragments.get(viewPager.getCurrentItem()) != null){
            fragments.get(viewPager.getCurrentItem()).onTabReselected();
        }
    }

    @Override
    public void loadData() {
        pagerAdapter = new TabFragmentPagerAdapter<>(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every page alive, so switching tabs does not
        // rebuild its list.
        viewPager.setOffscreenPageLimit(fragments .size());
        // Applies the restored tab and sends its tracking event.
        selectTab(currentTab);
        // The tip is shown only while this fragment is visible.
        if (visible && baseActivity != null) {
            TipView tip = new TipView(baseActivity);
            tip.setTipKey("tip_forum_discussion_top_tab");
            tip.setImage(R.drawable.forum_topic_list_tip);
            tip.setMessage(R.string.forum_discussion_top_tip);
            tip.show();
        }
    }
}
