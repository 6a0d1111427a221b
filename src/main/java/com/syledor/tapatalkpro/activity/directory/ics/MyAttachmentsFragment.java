/*
 * Lists the user's attachments on the shared list page. AttachmentListLoader's callback passes the
 * files to showItems or its message to showError. A row shows the file's original name and its
 * category. A tap picks a link for the file and asks the system to view it.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.syledor.tapatalkpro.api.AttachmentListLoader;
import com.syledor.tapatalkpro.bean.MyAttachmentBean;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.List;

/**
 * The files the user attached to posts; a tap opens the file's link.
 */
public class MyAttachmentsFragment extends MyListFragment<MyAttachmentBean> {

    @Override
    void loadItems() {
        new AttachmentListLoader(getActivity()).loadFiles(30, 1, null, new AttachmentListLoader.AttachmentListCallback() {
            @Override
            public void onLoaded(List<MyAttachmentBean> attachmentBeans) {
                showItems(attachmentBeans);
            }

            @Override
            public void onFailed(boolean cancel, String msg) {
                // The cancel flag is not used: a cancelled load also ends as an empty list, with
                // the message if one is given.
                showError(msg);
            }
        });
    }

    @Override
    void bindItem(ItemHolder holder, MyAttachmentBean attachment) {
        holder.imageView.setVisibility(View.GONE);
        holder.titleView.setText(attachment.getOriginalName());
        holder.contentView.setText(attachment.getCategory());
    }

    @Override
    void onItemClick(MyAttachmentBean attachment) {
        // The share link wins when it is not empty. Example: share link empty and plain link set,
        // so the plain link opens; both empty, so the tap does nothing.
        String url = StringUtils.isEmpty(attachment.getShareUrl()) ? attachment.getUrl() : attachment.getShareUrl();
        if (StringUtils.isEmpty(url)) return;
        // ACTION_VIEW with the parsed URI lets the system choose which app shows it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
