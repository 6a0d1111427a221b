/*
 * Hosts the notification screen: a ViewPager with two child tabs, index 0 for
 * NotificationYouFragment and index 1 for SubscriptionFragment, plus a tab bar, a mark-all-read
 * button and a push-settings tip banner. onCreateView looks up the views that onActivityCreated
 * and loadData then configure. loadData builds the pager and opens the tab chosen by reload, which
 * combines the last visited tab stored in preferences with an optional tab filter. Tab changes
 * from header taps or swipes update currentTab and the tab colors, and onPause writes currentTab
 * back to preferences.
 */
package com.syledor.tapatalkpro.notification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.base.LazyFragment;

import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.settings.AdvanceSettingActivity;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.TabFragmentPagerAdapter;
import com.syledor.tapatalkpro.view.TapatalkTipView;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends LazyFragment
  implements ViewPager.OnPageChangeListener
{
  /**
   * Set by newInstance; onActivityCreated falls back to getActivity when it is still null.
   */
  AccountEntryActivity activity;
  private SharedPreferences prefs;
  private TapatalkTipView tipBanner;
  private NotificationYouFragment youFragment;
  private SubscriptionFragment subscriptionFragment;
  /**
   * Optional "you" or "sub" value that overrides the stored tab in reload; it must be set before
   * reload runs to take effect.
   */
  private String tabFilter;
  /**
   * 0 for the You tab and 1 for subscriptions; saved to preferences on pause.
   */
  private int currentTab;
  private ViewPager viewPager;
  private RelativeLayout tabBar;
  private TextView youTabText;
  private TextView subTabText;
  private ImageView markAllReadButton;
  private TabFragmentPagerAdapter pagerAdapter;
  private List<BaseFragment> tabs = new ArrayList<>();
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    if (this.activity == null) {
      this.activity = ((AccountEntryActivity)getActivity());
    }
    this.prefs = PreferenceUtil.getPreferences(this.activity);
    // Sets currentTab from preferences and the filter, and stores the result.
    reload();
    this.tabBar.setBackgroundResource(ThemeUtil.getThemedResource(this.activity, R.drawable.thread_bottom_background, R.drawable.thread_bottom_background_dark));
    this.youTabText.setOnClickListener(new YouTabClickListener(this));
    this.subTabText.setOnClickListener(new SubTabClickListener(this));
    this.markAllReadButton.setOnClickListener(new MarkAllReadClickListener(this));
    checkLoad();
  }
  
  @Override
  public void loadData()
  {
    AccountEntryActivity entryActivity = this.activity;
    NotificationYouFragment newYouFragment = new NotificationYouFragment();
    newYouFragment.activity = entryActivity;
    this.youFragment = newYouFragment;
    entryActivity = this.activity;
    SubscriptionFragment newSubscriptionFragment = new SubscriptionFragment();
    newSubscriptionFragment.activity = entryActivity;
    this.subscriptionFragment = newSubscriptionFragment;
    this.tabs.add(this.youFragment);
    this.tabs.add(this.subscriptionFragment);
    // The two child fragments take pager positions 0 and 1 in the order they were added to tabs.
    this.pagerAdapter = new TabFragmentPagerAdapter(getChildFragmentManager(), this.tabs);
    this.viewPager.setAdapter(this.pagerAdapter);
    this.viewPager.addOnPageChangeListener(this);
    // The restored tab is opened: 0 selects the You tab and schedules its notification cleanup,
    // and any other value selects the subscription tab and schedules the subscription cleanup.
    if (reload() == 0)
    {
      selectTab(0);
      initScrollListener();
      return;
    }
    selectTab(1);
    initItemListeners();
  }
  
  public static NotificationFragment newInstance(AccountEntryActivity activity)
  {
    NotificationFragment fragment = new NotificationFragment();
    fragment.activity = activity;
    return fragment;
  }
  
  /**
   * Colors the chosen header text with the theme color, grays the other one, and records a
   * tracking event naming the tab. Any value other than 0 and 1 leaves the colors alone and,
   * because the tab name stays empty, sends no event.
   */
  final void selectTab(int tab)
  {
    String str;
    if (tab != 0)
    {
      if (tab != 1)
      {
        str = "";
      }
      else
      {
        this.youTabText.setTextColor(getResources().getColor(R.color.text_gray_99));
        ThemeUtil.setThemedTextColor(this.activity, this.subTabText, ThemeSettings.isLightTheme(this.activity));
        str = "Subscriptions";
      }
    }
    else
    {
      ThemeUtil.setThemedTextColor(this.activity, this.youTabText, ThemeSettings.isLightTheme(this.activity));
      this.subTabText.setTextColor(getResources().getColor(R.color.text_gray_99));
      str = "You";
    }
    if (!StringUtils.isEmpty((CharSequence)str)) {
      TapatalkTracker.getInstance().trackKeyValue("Notification View Viewed", "Tab", str);
    }
  }
  
  // Returns the last visited tab unless the tab filter asks for a specific one
  public int reload()
  {
    // With no stored value the subscription tab (1) is used. Example: a stored 0 with filter "sub"
    // gives 1, which is written back at once so the next reload starts from it.
    this.currentTab = PreferenceUtil.getPreferences(this.activity).getInt("notification_lastvisit", 1);
    if ("you".equals(this.tabFilter)) {
      this.currentTab = 0;
    } else if ("sub".equals(this.tabFilter)) {
      this.currentTab = 1;
    }
    saveLastVisitedTab(this.currentTab);
    return this.currentTab;
  }
  
  public void scrollToTop()
  {
    // The banner shows only while the push setting mode is 0 and the user has not closed it;
    // closing it stores false, so later calls take the hiding branch.
    if ((ThemeSettings.getPushSettingMode(this.activity) == 0) && (this.prefs.getBoolean("notificationtab_showbanner", true)))
    {
      this.tipBanner.setVisibility(View.VISIBLE);
      this.tipBanner.setCloseClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          NotificationFragment.this.tipBanner.setVisibility(View.GONE);
          SharedPreferences.Editor editor = NotificationFragment.this.prefs.edit();
          editor.putBoolean("notificationtab_showbanner", false);
          editor.commit();
        }
      });
      this.tipBanner.setIcon(ThemeUtil.getThemedResource(this.activity, R.drawable.notification_tipicon, R.drawable.notification_tipicon_dark));
      this.tipBanner.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          Intent intent = new Intent(NotificationFragment.this.activity, AdvanceSettingActivity.class);
          intent.putExtra("channel", "tapatalk_push_settings");
          NotificationFragment.this.startActivity(intent);
        }
      });
      return;
    }
    this.tipBanner.setVisibility(View.GONE);
  }
  
  /**
   * Switches the pager to the subscription tab and asks SubscriptionFragment to cancel its system
   * notifications; the cancel step is skipped until loadData has created that fragment.
   */
  public void initItemListeners()
  {
    this.currentTab = 1;
    this.viewPager.setCurrentItem(1);
    if (this.subscriptionFragment != null) {
      this.subscriptionFragment.scheduleCancelTask();
    }
  }
  
  /**
   * Does the same as initItemListeners, but for the You tab at position 0 and its fragment.
   */
  public void initScrollListener()
  {
    this.currentTab = 0;
    this.viewPager.setCurrentItem(0);
    if (this.youFragment != null) {
      this.youFragment.scheduleCancelNotifications();
    }
  }
  
  @Override
  public void onPageScrollStateChanged(int state) {}
  
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
  
  @Override
  public void onPageSelected(int position)
  {
    // Swipes reach here, which keeps currentTab and the header colors in step with the visible
    // page.
    this.currentTab = position;
    selectTab(position);
  }
  
  public void setTabFilter(String tabFilter)
  {
    this.tabFilter = tabFilter;
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // The horizontal margins are read again from resources, so the tab bar follows the new
    // configuration.
    if ((this.tabBar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))
    {
      int i = this.activity.getResources().getDimensionPixelSize(R.dimen.activity_lone_horizontal_margin);
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.tabBar.getLayoutParams();
      layoutParams.leftMargin = i;
      layoutParams.rightMargin = i;
      this.tabBar.setLayoutParams(layoutParams);
    }
    if (this.activity != null) {
      this.activity.invalidateOptionsMenu();
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.notification_tab_layout, container, false);
    this.viewPager = ((ViewPager)view.findViewById(R.id.container));
    this.tipBanner = ((TapatalkTipView)view.findViewById(R.id.notification_tip));
    this.tabBar = ((RelativeLayout)view.findViewById(R.id.notification_tabbar_layout));
    this.youTabText = ((TextView)view.findViewById(R.id.notification_you_tabbar_text));
    this.subTabText = ((TextView)view.findViewById(R.id.notification_sub_tabbar_text));
    this.markAllReadButton = ((ImageView)view.findViewById(R.id.mark_notifications_all_read));
    // The pager background follows the light or dark theme.
    if (ThemeSettings.isLightTheme(getActivity()))
    {
      this.viewPager.setBackgroundResource(R.color.background_gray_l);
      return view;
    }
    this.viewPager.setBackgroundResource(R.color.dark_bg_color);
    return view;
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    // Persisting here lets reload reopen the same tab next time.
    saveLastVisitedTab(this.currentTab);
  }
  
  @Override
  public void onPrepareOptionsMenu(Menu menu) {}
  
  @Override
  public void onResume()
  {
    super.onResume();
    scrollToTop();
  }
  
  public void saveLastVisitedTab(int tab)
  {
    // commit writes synchronously, so the value is stored before the method returns.
    SharedPreferences.Editor editor = PreferenceUtil.getPreferences(this.activity).edit();
    editor.putInt("notification_lastvisit", tab);
    editor.commit();
  }
  
  @Override
  public void scrollContentToTop()
  {
    // Nothing is scrolled while the fragment is detached or before the tab's child fragment
    // exists; any currentTab value other than 0 goes to the subscription tab.
    if (getActivity() == null) {
      return;
    }
    if (this.currentTab == 0)
    {
      if (this.youFragment == null) {
        return;
      }
      this.youFragment.scrollToTop();
      return;
    }
    if (this.subscriptionFragment == null) {
      return;
    }
    this.subscriptionFragment.scrollToTop();
  }
}
