/*
 * Shows one of the user's uploaded photos with the session user's name and avatar, the upload
 * time, and, when the photo belongs to a topic, that topic's title and forum name. The MyPhotoBean
 * comes from the saved state when present, otherwise from the launching intent, and
 * onSaveInstanceState writes it back under the same key. Tapping the topic block loads the forum
 * by id and opens the thread. The share region and the overflow share item both call
 * sharePhotoLink. The delete region starts a PhotoLoader request, announces the deletion through
 * an event carrying the photo's dateline and closes the screen.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.nostra13.universalimageloader.core.AppDisplayOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.image.TKImageView;
import app.base.BaseActivity;
import com.syledor.tapatalkpro.api.ForumLoader;
import com.syledor.tapatalkpro.api.PhotoLoader;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.MyPhotoBean;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserProfile;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.settings.AppSettings;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PermissionDialog;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.imagedownload.ImageDownloadManager;
import com.syledor.tools.json.ValueConverter;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.HashMap;

public class MyPhotosDetailsActivity extends BaseActivity implements View.OnClickListener{

    TKImageView photoView;
    ProgressBar progressBar;
    MyPhotoBean photo;
    AppDisplayOptions displayOptions;
    private ActionBar actionBar;
    private RelativeLayout topicInfoLayout;
    private LinearLayout shareLayout, deleteLayout;
    private ImageView avatarView, arrowView;
    private TtfTypeTextView nameView;
    private TextView timeView;
    private ImageView playIcon;
    private TtfTypeTextView titleView, forumNameView;
    private ImageView deleteIcon, shareIcon;
    /**
     * Filled in onCreate from StringUtils.getScreenSize and used as the target width in
     * adjustImageSize.
     */
    private int screenWidth = 0;
    ImageView brokenView;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_topic_info:
                // The callback receives the forum for the photo's fid; the thread opens only when
                // that forum is non-null, otherwise the tap has no visible effect.
                new ForumLoader(this).loadForum(photo.getFid(), new ForumLoader.ForumCallback() {
                    @Override
                    public void onForumLoaded(TapatalkForum forum) {
                        if (forum != null) {
                            openThread(forum);
                        }
                    }
                });
                break;
            case R.id.share_region:
                androidx.core.app.AppHelpers.sharePhotoLink(MyPhotosDetailsActivity.this, photo.getThumbUrl(), photo.getUrl());
                break;
            case R.id.delete_region:
                // The toast, the event and finish() below do not depend on what
                // PhotoDeleteCallback receives.
                new PhotoLoader(this).loadPhoto(photo.getPhotoId(), new PhotoDeleteCallback(this));
                Toast.makeText(this, R.string.image_delete_toast, Toast.LENGTH_SHORT).show();
                String flag = "com.tapatalk.kontrolkalemicomforum|myphotos_delete_photo";
                EventMessage eventMessage = new EventMessage(flag);
                // The event carries only the removed photo's dateline, under the key "dateline".
                HashMap<String, Object> result = new HashMap<>();
                result.put("dateline", photo.getDateline());
                eventMessage.setParams(result);
                ForumUtils.postEvent(eventMessage);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myphotos_details_layout);
        // Preferring the saved bundle keeps the same photo across recreation; if neither source
        // has a bean, photo stays null and only the toolbar, the broken-image placeholder and the
        // screen width get set.
        if (savedInstanceState != null) {
            photo = (MyPhotoBean) savedInstanceState.getSerializable("tag_javabean_photobean");
        } else {
            photo = (MyPhotoBean) getIntent().getSerializableExtra("tag_javabean_photobean");
        }
        // Caches in memory and on disk, scales to exact size and honours EXIF orientation; these
        // options are used for the main photo load.
        AppDisplayOptions.Builder builder = new AppDisplayOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.considerExifParams(true);

        displayOptions = builder.build();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            // The whose_photo format string receives the session user name; an empty result gives
            // a blank title.
            String titlename = String.format(getString(R.string.whose_photo), UserSession.getInstance().getUserName());
            if (StringUtils.isEmpty(titlename)) {
                actionBar.setTitle("");
            } else {
                actionBar.setTitle(titlename);
            }
        }
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        avatarView = (ImageView) findViewById(R.id.avatar);
        photoView = (TKImageView) findViewById(R.id.photo);
        nameView = (TtfTypeTextView) findViewById(R.id.name);
        timeView = (TextView) findViewById(R.id.time);
        playIcon = (ImageView) findViewById(R.id.iv_play);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_region);
        deleteLayout.setOnClickListener(this);
        shareLayout =(LinearLayout)findViewById(R.id.share_region);
        shareLayout.setOnClickListener(this);
        topicInfoLayout = (RelativeLayout) findViewById(R.id.rl_topic_info);
        topicInfoLayout.setOnClickListener(this);
        titleView = findViewById(R.id.ttv_title);
        forumNameView = (TtfTypeTextView) findViewById(R.id.ttv_forumname);
        deleteIcon = (ImageView) findViewById(R.id.delete_icon);
        shareIcon = (ImageView) findViewById(R.id.share_icon);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        brokenView = (ImageView) findViewById(R.id.iv_broken);
        brokenView.setImageResource(R.drawable.image_broken);
        // getScreenSize gives the width at index 0 and the height at index 1.
        screenWidth = StringUtils.getScreenSize(this)[0];
        int screenHeight = StringUtils.getScreenSize(this)[1];
        if (photo != null) {
            // The request combines the photo URL with the fid converted to an int, 0 being the
            // default; PhotoLoadListener receives the outcome.
            ImageDownloadManager.getInstance().load(new com.nostra13.universalimageloader.core.ImageLoadRequest(photo.getUrl(), ValueConverter.toInteger(photo.getFid(), 0)), photoView, displayOptions, new PhotoLoadListener(this));
            nameView.setText(UserSession.getInstance().getUserName());
            // The dateline is cast to int and shown either as relative time or as a date and time,
            // depending on the app setting.
            String time = AppSettings.isRelativeTimeEnabled(MyPhotosDetailsActivity.this)
                    ? androidx.core.app.AppHelpers.formatRelativeTime(MyPhotosDetailsActivity.this, (int) photo.getDateline()) : androidx.core.app.AppHelpers.formatDateTime(MyPhotosDetailsActivity.this, (int) photo.getDateline());
            // The topic block is hidden when there is no topic title; the forum name is set only
            // when present, so otherwise the view keeps its layout text.
            if (StringUtils.isEmpty(photo.getTopicTitle())) {
                topicInfoLayout.setVisibility(View.GONE);
            } else {
                topicInfoLayout.setVisibility(View.VISIBLE);
                titleView.setText(photo.getTopicTitle());
                if (!StringUtils.isEmpty(photo.getForumName()))
                    forumNameView.setText(photo.getForumName());
            }

            ImageLoader.displayImage(UserProfile.getInstance(this).getIconUrl(), avatarView, ThemeUtil.getThemedDrawable(this, R.drawable.default_avatar, R.drawable.default_avatar_dark));
            timeView.setText(time);
            arrowView.setImageResource(ThemeUtil.getThemedDrawable(this, R.drawable.chat_arrow, R.drawable.chat_arrow_dark));
            shareIcon.setImageResource(ThemeUtil.getThemedDrawable(this, R.drawable.share, R.drawable.share_dark));
            deleteIcon.setImageResource(ThemeUtil.getThemedDrawable(this, R.drawable.icon_delete, R.drawable.icon_delete_dark));

            // The play overlay appears only when the type equals "video" exactly.
            playIcon.setVisibility("video".equals(photo.getType()) ? View.VISIBLE : View.GONE);

        }
    }

    // Fits the photo view to the screen width, keeping the photo's aspect ratio.
    void adjustImageSize(com.nostra13.universalimageloader.core.image.ImageResult loadedImage) {
        int photoWidth = loadedImage.getWidth();
        int photoHeight = loadedImage.getHeight();
        // With screenWidth 1080, a 540x300 photo has ratio 0.5, so its height becomes 300/0.5 =
        // 600 and its width 1080; a 2160x1000 photo gets 1080/2160 x 1000 = 500; a photo exactly
        // 1080 wide keeps its size.
        if (photoWidth < screenWidth) {
            photoHeight = (int) (photoHeight / ((photoWidth * 1.0f) / (screenWidth * 1.0f)));
            photoWidth = screenWidth;
        } else if (photoWidth > screenWidth) {
            photoHeight = (int) ((screenWidth * 1.0f) / (photoWidth * 1.0f) * photoHeight);
            photoWidth = screenWidth;
        }
        photoView.setLayoutParams(new RelativeLayout.LayoutParams(photoWidth, photoHeight));
    }

    /**
     * Opens ThreadActivity on the photo's topic within the given forum, asking it to fetch the
     * forum config and the post, with an origin built from "MyPhoto"; the transition is applied
     * right after startActivity.
     */
    public void openThread(TapatalkForum forum) {
        Intent intent = new Intent();
        intent.setClass(this, ThreadActivity.class);
        intent.putExtra("tapatalkforum", forum);
        intent.putExtra("need_get_config", true);
        intent.putExtra("topic_id", photo.getTid());
        intent.putExtra("topic_title", photo.getTopicTitle());
        intent.putExtra("getPost", true);
        intent.putExtra("need_get_config", true);
        intent.putExtra("origin", StringUtils.buildOrigin(true, "MyPhoto"));
        startActivity(intent);
        StringUtils.applyTransition(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the id onOptionsItemSelected checks for sharing; the item always sits in
        // the overflow menu.
        MenuItem item = menu.add(0, 0, 0, getResources().getString(R.string.share));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        item.setIcon(R.drawable.bubble_share_dark);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == 0) {
            // When checkLogin fails, returning true consumes the tap without sharing or calling
            // the superclass.
            if(!StringUtils.checkLogin(this)){
                return true;
            }
            androidx.core.app.AppHelpers.sharePhotoLink(MyPhotosDetailsActivity.this, photo.getThumbUrl(), photo.getUrl());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 is treated as the share request: a denied first permission shows PermissionDialog
        // and stops, while a grant or an empty result array goes on to share.
        if (requestCode == 2) {
            if (grantResults.length > 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                PermissionDialog dialog = new PermissionDialog(this, 2);
                dialog.show();
                return;
            }
            androidx.core.app.AppHelpers.sharePhotoLink(MyPhotosDetailsActivity.this, photo.getThumbUrl(), photo.getUrl());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the bean under the key that onCreate checks first.
        outState.putSerializable("tag_javabean_photobean", photo);
    }
}
