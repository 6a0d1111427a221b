/*
 * Shows one Image full screen in a PreviewImageView, loaded through ImageCacheManager, with a
 * single always-visible menu action. Both start methods pass the image as a serializable extra.
 * The composer's also passes delete_mode, which changes only the action's label. Choosing the
 * action returns the same image under "image" with RESULT_OK, so the caller's onActivityResult
 * decides what it means. The up arrow finishes with no result.
 */
package com.syledor.tapatalkpro.photo_selector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.photo_selector.View.PreviewImageView;
import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.File;

/**
 * Shows one picked image full screen, zoomable. From the picker its menu item chooses the image;
 * from the composer (delete mode) it removes it. Either way the image goes back under "image"
 * with RESULT_OK.
 */
public class PreviewImageActivity extends BaseActivity {

    /**
     * Menu item id of the single action; it only has to differ from android.R.id.home, which
     * onOptionsItemSelected also checks.
     */
    private static final int MENU_DONE = 1;

    private Image image;
    private boolean deleteMode;

    /** From the picker: the result chooses the image. */
    public static void start(Fragment fragment, Image image, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), PreviewImageActivity.class);
        intent.putExtra("image", image);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** From the composer: with deleteMode the result removes the image. */
    public static void start(Activity activity, Image image, boolean deleteMode, int requestCode) {
        Intent intent = new Intent(activity, PreviewImageActivity.class);
        intent.putExtra("image", image);
        intent.putExtra("delete_mode", deleteMode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_preview_image);
        setupToolbar(findViewById(R.id.toolbar));
        // The extras are read first so the activity can close at once when it was launched without
        // an image, before the toolbar title or the image view use it.
        image = (Image) getIntent().getSerializableExtra("image");
        deleteMode = getIntent().getBooleanExtra("delete_mode", false);
        if (image == null) {
            finish();
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(image.getName());
        }
        PreviewImageView imageView = findViewById(R.id.image);
        ImageCacheManager.getInstance().displayImage(imageUri(image).toString(), imageView);
    }

    /**
     * Prefers the content uri when the Image has one. Otherwise it builds a file uri from the
     * path, turning a null path into an empty one because new File throws on null.
     */
    private static Uri imageUri(Image image) {
        if (!StringUtils.isEmpty(image.getUri())) {
            return Uri.parse(image.getUri());
        }
        return Uri.fromFile(new File(image.getPath() == null ? "" : image.getPath()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The label follows the mode, but the action does the same thing in both modes; only the
        // caller's handling of the result differs.
        menu.add(Menu.NONE, MENU_DONE, Menu.NONE,
                deleteMode ? R.string.delete_reason_dialog_title : R.string.conversation_send_button)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DONE) {
            Intent data = new Intent();
            // The Image sent back is the instance read from the intent, so the caller receives
            // exactly the image it passed in.
            data.putExtra("image", image);
            setResult(RESULT_OK, data);
            finish();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Up finishes without setResult, so the caller sees RESULT_CANCELED and no data.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
