/*
 * Shows a list of image addresses passed in the intent as full-screen pages of a ViewPager that is
 * built in code and used as the whole content view. The adapter makes one GalleryItemView per
 * address on demand and drops it when the pager releases it. Each page change, and the start,
 * writes a 1-based "n/total" title into the action bar.
 */
package com.syledor.tools;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;

import com.nostra13.universalimageloader.core.AppImageLoader;
import com.syledor.tools.image.imagedownload.GalleryItemView;
import com.syledor.tools.image.imagedownload.ImageDownloadManager;

import java.util.ArrayList;

/**
 * Full-screen gallery of images by address (extra "data", a list of urls), opened at "position";
 * one zoomable page per image, swiped sideways, the title telling which of how many is shown.
 */
public class SyledorGalleryActivity extends BaseActivity {

    /** Told when a page's image has loaded. */
    public interface ImageLoadedListener {
    }

    public AppImageLoader imageLoader;
    private ArrayList<String> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageDownloadManager.getInstance();
        ArrayList<String> data = getIntent().getStringArrayListExtra("data");
        // A missing extra keeps the empty list, so the pager has no pages and showTitle leaves the
        // title alone.
        if (data != null) {
            images = data;
        }
        int position = getIntent().getIntExtra("position", 0);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // This is the longer side of the screen, for example 2340 for a 1080x2340 display, and it
        // is handed to every page with the screen height.
        final int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
        final int screenHeight = metrics.heightPixels;

        ViewPager pager = new ViewPager(this);
        // A view created in code has no id, and the pager needs one for its state to be saved and
        // restored.
        pager.setId(View.generateViewId());
        pager.setBackgroundColor(0xff000000);
        setContentView(pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int index) {
                String url = images.get(index);
                GalleryItemView item = new GalleryItemView(SyledorGalleryActivity.this, maxSize, url, screenHeight,
                        null, SyledorGalleryActivity.this, url);
                container.addView(item);
                return item;
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                showTitle(index);
            }
        });
        // Position 0 is already current, and an out-of-range position such as 5 with 3 images is
        // ignored, which leaves the first page showing.
        if (position > 0 && position < images.size()) {
            pager.setCurrentItem(position);
        }
        // Covers a start on page 0, where no page change is reported, so the first title is still
        // written.
        showTitle(pager.getCurrentItem());
    }

    private void showTitle(int index) {
        if (getSupportActionBar() != null && !images.isEmpty()) {
            // The index is 0-based, so index 2 of 5 images shows "3/5".
            getSupportActionBar().setTitle((index + 1) + "/" + images.size());
        }
    }
}
