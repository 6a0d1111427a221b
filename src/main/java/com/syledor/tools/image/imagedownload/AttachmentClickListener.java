package com.syledor.tools.image.imagedownload;

import android.view.View;
import android.widget.Toast;

import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Tap on an attachment the user may not view: says so.
 */
class AttachmentClickListener implements View.OnClickListener {

    final ImageAttachmentView attachmentView;

    AttachmentClickListener(ImageAttachmentView attachmentView) {
        this.attachmentView = attachmentView;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(v.getContext(), R.string.attachment_locked_tip, Toast.LENGTH_SHORT).show();
    }
}
