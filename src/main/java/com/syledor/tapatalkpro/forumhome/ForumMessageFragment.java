/*
 * Hosts a two-page pager of private message lists, with the inbox at position 0 and the outbox at
 * position 1, under tab labels that follow the selected page. Views are bound in onCreateView and
 * listeners and forum status are set in onActivityCreated. The page fragments are created in
 * loadData, so inboxFragment and outboxFragment stay null until then. Refreshes, unread marks and
 * mark-all-read go to whichever list is on screen, and event messages about deleted or updated
 * messages trigger reloads.
 */
package com.syledor.tapatalkpro.forumhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syledor.tapatalkpro.activity.directory.ics.BaseDirectoryFragment;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.pm.PrivateMessageListFragment;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.TabFragmentPagerAdapter;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.json.ValueConverter;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;
import app.base.BaseActivity;
import app.base.LazyFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ForumMessageFragment extends LazyFragment implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private TabFragmentPagerAdapter pagerAdapter;
    private View msgBottomSheet, bottomSheet;
    private TextView inboxTab, sendboxTab;
    private ForumStatus forumStatus;
    private BaseActivity activity;
    private View markAllReadButton;
    /**
     * Page fragments in pager order, so a list index equals a ViewPager position; only loadData
     * fills it.
     */
    private ArrayList<BaseDirectoryFragment> fragments = new ArrayList<>();
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Runs for swipes and for setCurrentItem changes, which keeps tab colors and tracking in
        // step with the visible page.
        updateTabState(position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a SlidingMenuActivity, which also supplies the forum
        // status.
        activity = (SlidingMenuActivity) getActivity();
        msgBottomSheet.setBackground(TkUtils.getThemeDrawable(activity, R.drawable.thread_bottom_background,
                R.drawable.thread_bottom_background_dark));
        // forumStatus must be set before loadData runs, because both message lists are built from
        // it.
        forumStatus = ((SlidingMenuActivity)activity).getForumStatus();
        attached = true;
        viewPager.addOnPageChangeListener(this);
        inboxTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateTabState is called directly only when this page is already showing.
                // Otherwise onPageSelected updates the tab.
                if (viewPager.getCurrentItem() == 0) {
                    updateTabState(0);
                } else {
                    viewPager.setCurrentItem(0);
                }
            }
        });
        sendboxTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() == 1) {
                    updateTabState(1);
                } else {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        markAllReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mark-all-read applies only to the inbox, so a tap on the outbox page does
                // nothing.
                if(viewPager.getCurrentItem() == 0 && inboxFragment != null){
                    inboxFragment.markAllRead();
                }
            }
        });
        checkLoad();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the visible page is reloaded.
        if (resultCode == Activity.RESULT_OK ) {
            refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.forum_container_fg, container, false);
        viewPager = v.findViewById(R.id.container);
        msgBottomSheet = v.findViewById(R.id.msg_bottom_sheet);
        bottomSheet = v.findViewById(R.id.bottom_sheet);
        // Of the layout's two bottom sheets, only the message sheet with the tabs and the
        // mark-all-read button is shown.
        msgBottomSheet.setVisibility(View.VISIBLE);
        bottomSheet.setVisibility(View.GONE);
        inboxTab = v.findViewById(R.id.inbox);
        sendboxTab = v.findViewById(R.id.sendbox);
        markAllReadButton = v.findViewById(R.id.mark_all_read);
        viewPager.setBackgroundColor(TkUtils.getThemeColor(getActivity(), R.color.background_gray_l,
                R.color.dark_bg_color));
        return  v;
    }

    public PrivateMessageListFragment inboxFragment;
    public PrivateMessageListFragment outboxFragment;

    @Override
    public void onEvent(EventMessage message) {
        switch (message.getEventName()){
            case "com.tapatalk.kontrolkalemicomforum|delete_pm":
                // refresh reads viewPager, so it runs only once the views exist.
                if (viewPager != null) {
                    refresh();
                }
                break;
            case "com.tapatalk.kontrolkalemicomforum|update_pm":
                // Updates for another forum are ignored; otherwise the outbox is shown and
                // reloaded.
                if (!forumStatus.getId().equals(message.getValue("forumid"))) return;
                if (viewPager == null) return;
                viewPager.setCurrentItem(1);
                // Called directly because setCurrentItem(1) does not fire onPageSelected when the
                // outbox is already showing.
                updateTabState(1);
                refresh();
                break;
            case "eventNameMarkPmUnread":
                int index = ValueConverter.toInteger(message.getData().get("pm_index"), -1);
                // An index of -1, which is also the fallback passed to the converter, means there
                // is no message to mark.
                if (index == -1) return;
                PrivateMessageListFragment fragment;
                // Same page-to-list choice as refresh: the inbox on page 0, the outbox on page 1,
                // and nothing when the matching list is null.
                if (viewPager.getCurrentItem() == 0 && inboxFragment != null) {
                    fragment = inboxFragment;
                } else {
                    if (viewPager.getCurrentItem() != 1) {
                        return;
                    }
                    fragment = outboxFragment;
                    if (fragment == null)
                        return;
                }
                fragment.markUnread(index);
                break;

        }
    }

    private void updateTabState(int position) {
        // Both tabs are set on each call: the selected one gets the theme text color and the other
        // gets gray. A position other than 0 or 1 changes no colors and tracks an empty subtab.
        int black = getResources().getColor(R.color.text_gray_99);
        String pageIndexString = "";
        switch (position) {
            case 0:
                ThemeUtil.applyThemeTextColor(activity, inboxTab, ThemeSettings.isLightTheme(activity));
                sendboxTab.setTextColor(black);
                pageIndexString = "Inbox";
                break;
            case 1:
                inboxTab.setTextColor(black);
                ThemeUtil.applyThemeTextColor(activity, sendboxTab, ThemeSettings.isLightTheme(activity));
                pageIndexString = "Outbox";
                break;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("Tab", "Message");
        params.put("Subtab", pageIndexString);
        // Each call logs one tab view event, including a click on the tab that is already showing.
        TapatalkTracker.getInstance().trackMap("Forum Home: Tab View", params);
    }

    @Override
    public void refresh() {
        PrivateMessageListFragment p;
        // Example: with the outbox showing, getCurrentItem is 1, so only outboxFragment reloads;
        // before loadData both lists are null and nothing happens.
        if (viewPager.getCurrentItem() == 0 && inboxFragment != null) {
            p = inboxFragment;
        } else {
            if (viewPager.getCurrentItem() != 1) return;
            p = outboxFragment;
            if (p == null) return;
        }
        p.loadMessages(false);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item goes to the visible page's fragment first, then to the default handling,
        // whose result is returned.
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
        if(fragments != null && viewPager!= null  && fragments.get(viewPager.getCurrentItem()) != null){
            // Passes a reselect of this home tab on to the page currently shown.
            fragments.get(viewPager.getCurrentItem()).onTabReselected();
        }
    }

    @Override
    public void loadData() {
        // The inbox is created before the outbox so that list order matches pager positions 0 and
        // 1, which every other method relies on.
        inboxFragment = PrivateMessageListFragment.newInstance(true,forumStatus);
        outboxFragment = PrivateMessageListFragment.newInstance(false,forumStatus);
        fragments.add(inboxFragment);
        fragments.add(outboxFragment);
        pagerAdapter = new TabFragmentPagerAdapter<>(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Sets tab colors and tracking for the first page, since no page change has happened yet.
        updateTabState(0);
    }
}
