/*
 * Shows one attachment's type icon, name and size, and opens it in another app when its row is
 * tapped. The caller launches it with startActivityForResult, passing the file as intent data and
 * the attachment bean under "attach". The delete menu item returns RESULT_OK with no extras, and
 * the caller acts on that result code alone.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseActivity;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.AppHelpers;

import com.syledor.tapatalkpro.bean.MyAttachmentBean;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

public class FileAttachActivity extends BaseActivity {

    Uri fileUri;
    MyAttachmentBean attachment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the window and the inflated views use it.
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_file_attach_activity);
        // The caller must supply this extra; the title, icon and text below dereference it without
        // a null check.
        attachment = (MyAttachmentBean) this.getIntent().getSerializableExtra("attach");
        fileUri = this.getIntent().getData();
        View toolbar = this.findViewById(R.id.toolbar);
        this.setupToolbar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(attachment.getOriginalName());
        }

        ImageView typeIcon = findViewById(R.id.attach_type_icon);
        TextView fileName = findViewById(R.id.attach_filename);
        TextView fileSize = findViewById(R.id.attach_filesize);
        LinearLayout container = findViewById(R.id.attach_container);
        AppHelpers.setFileIcon(typeIcon, attachment.getOriginalName());

        if (fileName != null) {
            fileName.setText(attachment.getOriginalName());
        }

        if (fileSize != null) {
            fileSize.setText(AppHelpers.formatFileSize(attachment.getFileSize()));
        }

        if (container != null) {
            container.setOnClickListener(new FileAttachClickListener(this));
        }
    }

    public static void start(Activity activity, Uri fileUri, MyAttachmentBean attach, int requestCode) {
        Intent intent = new Intent(activity, FileAttachActivity.class);
        intent.setData(fileUri);
        intent.putExtra("attach", attach);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Does nothing if either argument is null; otherwise it asks the system for an app that can
     * view the data with the attachment's MIME type.
     */
    private void openAttachment(Uri fileUri, MyAttachmentBean attachment) {
        if (fileUri != null && attachment != null) {
            Intent openIntent = new Intent(Intent.ACTION_VIEW);
            openIntent.setDataAndType(this.fileUri, this.attachment.getMime());
            startActivity(openIntent);
        }
    }

    static void viewAttachment(FileAttachActivity activity, Uri fileUri, MyAttachmentBean attachment) {
        activity.openAttachment(fileUri, attachment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Id 0 matches case 0 below, which is the delete path.
        MenuItem menuItem = menu.add(Menu.NONE, 0, Menu.NONE, R.string.delete_reason_dialog_title);
        menuItem.setIcon(R.drawable.bubble_delete_dark);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                Intent intent = new Intent();
                setResult(RESULT_OK,intent);
                finish();
                break;
            case android.R.id.home:
                // Closing without setResult leaves the default RESULT_CANCELED, so the caller
                // keeps the attachment.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
