/*
 * Shows one image full screen under a translucent toolbar, with two overflow actions, Share and
 * Save. The image URL and an optional forum state come from the intent, and the app-wide image
 * loader draws the image, keyed by the forum id or 0. Both actions work on the copy of that URL
 * held in the app's image file cache. Both do nothing when no cached file exists. Sharing also
 * sends a share log request when a forum state is present.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import app.base.BaseActivity;
import com.nostra13.universalimageloader.core.image.TKImageView;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.MimeUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.view.TapaTalkLoading;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.ServiceUrls;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ImageViewFullScreenActivity extends BaseActivity {
    private ActionBar actionBar;
    TKImageView imageView;
    TapaTalkLoading loadingView;
    
    private String imageUrl; 
    private ForumStatus forumStatus;
    private boolean isShareEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view_fullscreen_layout);
        setupToolbar(findViewById(com.facebook.ads.R.id.toolbar));
        getToolbar().setBackgroundResource(R.color.translucent_background_20);
        actionBar = getSupportActionBar();

        if (actionBar != null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle("");
        }

        StringUtils.checkShareEnabled();
        isShareEnabled = true;
          
        // forumStatus may be null; the load request and logShare both handle that case.
        imageUrl = getIntent().getStringExtra("tag_string_avatar");
        forumStatus = (ForumStatus)getIntent().getSerializableExtra("tag_javabean_forumstatus");
        imageView = (TKImageView) findViewById(R.id.image_view_gifview);
        loadingView = (TapaTalkLoading) findViewById(R.id.progress);
  
        // The forum id, or 0 when there is no forum state, goes into the load request along with
        // the URL.
        TapatalkApp.getInstance().imageLoader.displayImage(new com.nostra13.universalimageloader.core.ImageLoadRequest(imageUrl, (forumStatus == null ? 0 : forumStatus.getId())), imageView, new AvatarLoadListener(this));
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch(item.getItemId())
        {
        // Share (item 0) only acts when the cached file exists.
        case 0:
            try
            {
                File file = TapatalkApp.getInstance().imageFileCache.get(imageUrl);
                if (file != null && file.exists()) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND
                            );
                    Uri uri;
                    String mimeType = androidx.core.app.AppHelpers.getMimeType(file);
                    // GIFs are copied to DCIM under a timestamped name and shared as a file URI.
                    // Other types are inserted into the MediaStore, and the content URI it returns
                    // is shared.
                    if ("image/gif".equalsIgnoreCase(mimeType)) {
                        File gifDir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
                        if (!gifDir.exists()) {
                            gifDir.mkdir();
                        }
                        File gifFile = new File(gifDir.getPath(), "tapatalk_gif_" + System.currentTimeMillis() + ".gif");
                        androidx.core.app.AppHelpers.copyFile(file , gifFile);
                        shareIntent.setType(mimeType);
                        uri = Uri.fromFile(gifFile);
                    }else{
                        String uriString = MediaStore.Images.Media.insertImage(getContentResolver(), file.getPath(), "title", null);
                        shareIntent.setType(mimeType);
                        uri = Uri.parse(uriString);
                    }

                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                    // The log request is sent before the chooser opens and is not waited on.
                    if (isShareEnabled) logShare();
                    startActivity(Intent.createChooser(shareIntent, "Share Image"));
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            break;
        case 1:
            saveImage();
            break;
        case android.R.id.home:
            finish();
            break;
        }
        // Returns false for every item, handled or not.
        return false;
    }

    /**
     * Builds the share log URL from the forum id, user id and URL-encoded user name (empty when
     * there is none) and sends it. The success callback does nothing with the result. With no
     * forum state, no request is made.
     */
    private void logShare() {
        if (forumStatus != null) {
            String username = forumStatus.tapatalkForum.getUserNameOrDisplayName();
            username = !StringUtils.isEmpty(username) ? StringUtils.urlEncode(username) : "";
            String logUrl = ServiceUrls.shareLogUrl(this, forumStatus.getForumId(), forumStatus.tapatalkForum.getUserId(), username);
            new NetworkClient(this).request(logUrl, new NetworkClient.ResponseCallback() {
                @Override
                public void onSuccess(Object result) {

                }
            });
        }
    }

    /**
     * Copies the cached image into DCIM as tapatalk_ plus the current milliseconds plus an
     * extension that MimeUtils reads from the file content, then shows a toast. With no cached
     * file it returns silently. Any exception is printed and no toast appears.
     */
    public void saveImage() {
        try
        {
            File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (!sd.exists()) {
                sd.mkdir();
            }
            File destination;

            final File fileTemp=TapatalkApp.getInstance().imageFileCache.get(imageUrl);
            if(null==fileTemp){
                return;
            }
            InputStream ins = StringUtils.openFileStream(fileTemp.getPath()); 
            // The stream is opened only to read the image type and is closed before the copy.
            String extensionName = MimeUtils.getImageExtension(ins);
            ins.close();

            final String fileName = "tapatalk_"+System.currentTimeMillis() + extensionName;
            destination = new File(sd + File.separator + fileName);
            // StringUtils.copyFile takes the destination path first and the source path second.
            StringUtils.copyFile(destination.getPath(), fileTemp.getPath()); 
            
            try {
                FileInputStream fis = new FileInputStream(destination); 
                try {
                    fis.available();
                } finally {
                    fis.close();
                }
            } catch (Exception e) { 
                e.printStackTrace();
            }
            try {
                new File(destination.getPath());
            } catch (Exception e) { 
                e.printStackTrace();
            } 
            Toast.makeText(this, getString(R.string.save_photo_to_device), Toast.LENGTH_LONG).show();
            
        }
        catch(Exception e)
        {
           e.printStackTrace();
        }
    }
    
    @Override
    public void finish() 
    {
        super.finish();
    }
    
      @Override
      public boolean onCreateOptionsMenu(Menu menu) {
              // Ids 0 and 1 are the ones matched in onOptionsItemSelected, and both items stay in
              // the overflow menu.
              MenuItem item = menu.add(0, 0, 0, this.getResources().getString(R.string.share));
              item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
              item.setIcon(R.drawable.bubble_share_dark);
              MenuItem saveItem = menu.add(0, 1, 0, this.getResources().getString(R.string.dlg_save_button));
              saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
              saveItem.setIcon(R.drawable.ic_menu_save);
              return super.onCreateOptionsMenu(menu);
      }
      
      @Override
      protected void onStart() 
      { 
            super.onStart();
      }
}
