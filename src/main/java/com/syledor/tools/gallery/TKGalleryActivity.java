/*
 * Shows a swipeable full-screen pager of media items passed in through the launching intent, with
 * a toolbar title that tracks the current page and overflow actions to share or save the visible
 * item. The static starters pack the list and start index into the intent. onCreate unpacks them,
 * builds one page view per item through the inner adapter and positions the pager. Share and save
 * both read the pager's current index into the same list. When storage permission is missing they
 * record which action to replay once a permission result with request code 2 arrives.
 */
package com.syledor.tools.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;

import app.data.image.model.MediaItem;

import com.syledor.tapatalkpro.util.PermissionDialog;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.SyledorViewPager;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class TKGalleryActivity extends BaseActivity {

    /**
     * Items shown, one page each; stays null when the intent carries no extras, and then no
     * adapter is attached.
     */
    private ArrayList<MediaItem> imageList;
    private SyledorViewPager viewPager;
    /**
     * Index of the page to open, read from the "position" extra and defaulting to 0.
     */
    private int initialPosition;
    /**
     * Action to replay after a permission result: 1 means share and 2 means save, matching menu
     * ids 0 and 1.
     */
    private int pendingPermissionAction;
    private ActionBar actionBar;

    /**
     * Convenience entry for a single item: it wraps the item in a one-element list and opens it at
     * index 0, which gives the fixed gallery title rather than a counter.
     */
    public static void startGallery(Activity ctx, MediaItem imageItem) {
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        mediaItems.add(imageItem);
        startGallery(ctx, mediaItems, 0);
    }

    public static void startGallery(Activity ctx, ArrayList<? extends MediaItem> imageList, int position) {
        Intent intent = new Intent(ctx, TKGalleryActivity.class);
        Bundle bundle = new Bundle();
        // The list goes in as a Serializable, so its elements must serialize for the extra to
        // survive; onCreate reads it back under the same key with an unchecked cast.
        bundle.putSerializable("image_list", imageList);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views created from here on use it.
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syledor_gallery_activity);

        setupToolbar(findViewById(R.id.toolbar));
        getToolbar().setBackgroundResource(R.color.translucent_background_30);

        viewPager = findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one alive, so at most three item views exist
        // at a time.
        viewPager.setOffscreenPageLimit(1);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(29);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            imageList = (ArrayList<MediaItem>) bundle.getSerializable("image_list");
            initialPosition = bundle.getInt("position", 0);
        }

        if (imageList != null) {
            viewPager.setAdapter(new GalleryPagerAdapter());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (imageList.size() == 1) {
                        if (actionBar != null) {
                            actionBar.setTitle(getString(R.string.upper_gallery));
                        }
                    } else {
                        if (actionBar != null) {
                            actionBar.setTitle((position + 1) + "/" + imageList.size());
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // onPageSelected already sets the title, but the same rule is applied directly below
            // so the title is also right when no selection callback runs for the starting page.
            viewPager.setCurrentItem(initialPosition);

            String title = imageList.size() == 1 ? getString(R.string.upper_gallery)
                    : (initialPosition + 1) + "/" + imageList.size();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is share and 1 is save; onOptionsItemSelected switches on exactly these ids,
        // and SHOW_AS_ACTION_NEVER keeps both in the overflow menu.
        MenuItem shareItem = menu.add(0, 0, 0, getResources().getString(R.string.share));
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        shareItem.setIcon(R.drawable.bubble_share_dark);

        MenuItem saveItem = menu.add(0, 1, 0, getResources().getString(R.string.dlg_save_button));
        saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        saveItem.setIcon(R.drawable.ic_menu_save);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // Without storage permission the action is only recorded;
                // onRequestPermissionsResult later performs it on whatever page is current at that
                // time.
                if (!StringUtils.hasStoragePermission(TKGalleryActivity.this)) {
                    pendingPermissionAction = 1;
                } else {
                    TkUtils.shareImageItem(TKGalleryActivity.this, imageList.get(viewPager.getCurrentItem()));
                }
                break;
            case 1:
                if (!StringUtils.hasStoragePermission(TKGalleryActivity.this)) {
                    pendingPermissionAction = 2;
                } else {
                    TkUtils.saveImageToGallery(TKGalleryActivity.this, imageList.get(viewPager.getCurrentItem()));
                }
                break;
            // The toolbar's up button closes the gallery.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2: {
                // Only request code 2 is handled. A denial shows the permission dialog, while a
                // grant or an empty result array replays the recorded action; a recorded value of
                // 0 does nothing.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    new PermissionDialog(this, 2).show();
                } else {
                    if (pendingPermissionAction == 1) {
                        TkUtils.shareImageItem(this, imageList.get(viewPager.getCurrentItem()));
                    } else if (pendingPermissionAction == 2) {
                        TkUtils.saveImageToGallery(this, imageList.get(viewPager.getCurrentItem()));
                    }
                }
                break;
            }
        }
    }

    /**
     * Pages are built on demand: each position gets a fresh GalleryImageView, and the view itself
     * is the key object. That is why isViewFromObject compares by identity and destroyItem can
     * cast the key back to a View.
     */
    private class GalleryPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = new GalleryImageView(TKGalleryActivity.this, imageList.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
