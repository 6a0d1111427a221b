/*
 * Hosts the photo picker screen: it applies the theme, sets up a toolbar with an up arrow and the
 * gallery title, and on first creation adds ImageSelectionFragment with the launching intent's
 * extras as its arguments. The fragment does the picking and sets this screen's result.
 */
package com.syledor.tapatalkpro.photo_selector;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Hosts ImageSelectionFragment, which picks photos from the device's media store; the extras of
 * PhotoSelectorLauncher become the fragment's arguments and the fragment sets this screen's result.
 */
public class PhotoSelectorActivity extends BaseActivity implements ImageSelectionFragment.SelectionCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the views inflated
        // afterwards are built with it.
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_photo_selector);
        setupToolbar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.upload_by_gallery);
        }
        // Only on a fresh start. After a recreation the fragment manager restores the fragment
        // itself, and adding another would stack a second picker in content_frame.
        if (savedInstanceState == null) {
            ImageSelectionFragment fragment = new ImageSelectionFragment();
            // When opened through PhotoSelectorLauncher these extras carry show_camera,
            // max_select_count and select_count_mode.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public void onImageSelected(String path) {
    }

    @Override
    public void onImagePreview(String path) {
    }

    @Override
    public void onImageDeselected(String path) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the picker without calling setResult, so the caller gets
        // RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
