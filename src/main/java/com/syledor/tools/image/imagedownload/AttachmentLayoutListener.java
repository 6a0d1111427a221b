package com.syledor.tools.image.imagedownload;

import com.syledor.tapatalkpro.bean.Attachment;

/**
 * The layout listener an attachment sets on its image view while it waits for its final size:
 * once laid out at its expected width, the view loads the attachment's image (TapatalkImageView).
 */
abstract class AttachmentLayoutListener implements TapatalkImageView.LayoutChangeListener {

    final ImageAttachmentView attachmentView;
    final Attachment attachment;

    AttachmentLayoutListener(ImageAttachmentView attachmentView, Attachment attachment) {
        this.attachmentView = attachmentView;
        this.attachment = attachment;
    }
}
