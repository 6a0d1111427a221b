/*
 * Receives content shared from other apps and stores it in the ShareData singleton. It then shows
 * people and groups tabs where the user picks a destination. Text, one image or several images are
 * read from the intent, and each image entry gets a file Uri when a path can be resolved.
 * Signed-out users are sent to onboarding instead of seeing the tabs. ShareData is cleared on
 * entry and on back or home, and again on destroy once consumed; a consumed share also finishes
 * the activity when it returns to the foreground.
 */
package com.syledor.tapatalkpro.favforum;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.syledor.tapatalkpro.activity.forum.newtopic.UploadFileInfo;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivity;
import com.syledor.tapatalkpro.util.PermissionDialog;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareToTapatalkActivity extends BaseActivity {

 private ViewPager viewPager;
 private TabLayout tabLayout;
 /**
  * The two tab fragments in tab order; setupTabs reads this list, so it must be filled first.
  */
 private List<Fragment> fragments;
 private Toolbar toolbar;
 private String trackEvent;

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  ThemeUtil.applyTheme(this);
  super.onCreate(savedInstanceState);

  setContentView(R.layout.layout_viewpager_activity);
  toolbar = findViewById(R.id.toolbar);
  setupToolbar(toolbar);
  viewPager = findViewById(R.id.viewpager);
  tabLayout = findViewById(R.id.tablayout);

  toolbar = findViewById(R.id.toolbar);
  AppBarLayout.LayoutParams params =
          (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
  // With the scroll and enter-always flags, the toolbar hides while scrolling down and comes back
  // on any scroll up.
  params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
          | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

  toolbar.setLayoutParams(params);

  ActionBar actionbar = getSupportActionBar();
  if (actionbar != null) {
   // Images shared get "Share image", anything else (text) plain "Share".
   String shared = getIntent().getType();
   actionbar.setTitle(getString(shared != null && shared.startsWith("image/") ? R.string.share_image_buttom : R.string.share));
   actionbar.setDisplayHomeAsUpEnabled(true);
   actionbar.setHomeButtonEnabled(true);
  }

  // Cleared before the intent is read, so data from an earlier share does not mix with this one.
  ShareData.getInstance().clear();
  Intent intent = getIntent();
  String action = intent.getAction();
  String type = intent.getType();
  // The extra is stored as the share's link and is null when the intent lacks it.
  trackEvent = intent.getStringExtra("trackevent_value");
  ShareData.getInstance().setLink(trackEvent);
  // Only ACTION_SEND and ACTION_SEND_MULTIPLE with a non-null type are read; any other intent
  // leaves ShareData with only the link.
  if (Intent.ACTION_SEND.equals(action) && type != null) {
   // Plain text stores EXTRA_TEXT; single shares whose type is neither text/plain nor image are
   // ignored.
   if ("text/plain".equals(type)) {
    String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
    ShareData.getInstance().setText(sharedText);
   } else if (type.startsWith("image/")) {
    Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
    UploadFileInfo fileInfo = TkUtils.getUploadFileInfo(this, imageUri);
    // When the content Uri resolves to a file path, a file Uri is set on the info; otherwise the
    // info keeps what TkUtils returned.
    if (StringUtils.notEmpty(fileInfo.getPath())) {
     fileInfo.setUri(Uri.fromFile(new File(fileInfo.getPath())));
    }
    // Both the original stream Uri and the resolved info are kept.
    ShareData.getInstance().setImageUrl(imageUri);
    ShareData.getInstance().setImageFileInfo(fileInfo);
   }
  } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
          && type != null) {
   // Multiple shares are handled only for images.
   if (type.startsWith("image/")) {
    ArrayList<Uri> imageUris = intent
            .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    ArrayList<UploadFileInfo> fileInfos = new ArrayList<>();
    // Each Uri yields one info in the same order, so imageUris and fileInfos line up by index.
    for (Uri uri : imageUris) {
     UploadFileInfo fileInfo = TkUtils.getUploadFileInfo(this, uri);
     if (StringUtils.notEmpty(fileInfo.getPath())) {
      fileInfo.setUri(Uri.fromFile(new File(fileInfo.getPath())));
     }
     fileInfos.add(fileInfo);
    }
    ShareData.getInstance().setImageUrls(imageUris);
    ShareData.getInstance().setImageFileInfos(fileInfos);

   }
  }
  // Signed-out users go to onboarding, and this activity finishes without building tabs.
  if (!UserSession.getInstance().isLoggedIn()) {
   Intent obIntent = new Intent(ShareToTapatalkActivity.this, ObEntryActivity.class);
   startActivity(obIntent);
   finish();
  } else {
   fragments = new ArrayList<Fragment>();
   // People tab first and groups second, matching positions 0 and 1 in getPageTitle.
   ProfileFollowFragment mfFragment = new ProfileFollowFragment();
   FavForumFragment fffFragment = new FavForumFragment();
   fragments.add(mfFragment);
   fragments.add(fffFragment);
   // Without permission, tab setup is left to onRequestPermissionsResult for request code 2; this
   // early return also skips the tracking event below.
   if (!StringUtils.checkPermission(this))
    return;
   setupTabs();
  }

  TapatalkTracker.getInstance().sendEvent("Share To Tapatalk");

 }

 private void setupTabs() {
  SharePagerAdapter adapter = new SharePagerAdapter(getSupportFragmentManager(), fragments);
  viewPager.setAdapter(adapter);

  // An offscreen limit equal to the tab count keeps both fragments attached, so switching tabs
  // does not recreate them and reload their lists.
  viewPager.setOffscreenPageLimit(fragments.size());
  tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
  tabLayout.setTabMode(TabLayout.MODE_FIXED);
  tabLayout.setupWithViewPager(viewPager);
  tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

   @Override
   public void onTabUnselected(TabLayout.Tab tab) {
   }

   @Override
   public void onTabReselected(TabLayout.Tab tab) {

   }

   @Override
   public void onTabSelected(TabLayout.Tab tab) {
    // Keeps the pager on the tapped tab.
    viewPager.setCurrentItem(tab.getPosition());
   }
  });
 }

 @Override
 public void onBackPressed() {
  super.onBackPressed();
  // Going back discards the pending share.
  ShareData.getInstance().clear();
 }

 @Override
 protected void onDestroy() {

  // Only a consumed share is cleared here, so a share not yet sent stays in ShareData when the
  // activity is destroyed.
  if (ShareData.getInstance().isConsumed())
   ShareData.getInstance().clear();

  super.onDestroy();
 }

 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  switch (item.getItemId()) {
   case android.R.id.home:
    // Home-as-up discards the pending share the same way back does.
    ShareData.getInstance().clear();
    break;
  }
  return super.onOptionsItemSelected(item);
 }

 @Override
 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  // Request code 2 ties this to the permission check in onCreate. A denied first result shows the
  // explanation dialog; a grant, or an empty result array, builds the tabs.
  if (requestCode == 2) {
   if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
    new PermissionDialog(ShareToTapatalkActivity.this, 2).show();
   } else {
    setupTabs();
   }
  }
 }

 @Override
 protected void onStart() {
  super.onStart();
  // Once the share has been consumed, coming back to this screen closes it instead of offering
  // another destination.
  if (ShareData.getInstance().isConsumed()) {
   finish();
  }
 }

 /**
  * State pager adapter over the prebuilt list; getItem returns those same instances rather than
  * creating new ones.
  */
 private class SharePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
  List<Fragment> fragments;

  public SharePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
   super(fm);
   this.fragments = fragments;
  }

  @Override
  public CharSequence getPageTitle(int position) {
   // Titles are defined for positions 0 and 1 only; any other position falls back to the base
   // adapter's title.
   switch (position) {
    case 0:
     return getString(R.string.uppercase_people);
    case 1:
     return getString(R.string.uppercase_groups);
   }
   return super.getPageTitle(position);
  }

  @Override
  public Fragment getItem(int position) {
   return fragments.get(position);
  }

  @Override
  public int getCount() {
   return fragments.size();
  }
 }

}
