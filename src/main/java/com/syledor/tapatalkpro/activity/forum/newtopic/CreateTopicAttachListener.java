/*
 * Routes the attachment strip's callbacks into the owning CreateTopicActivity, reading and writing
 * its fields directly. Adding more attachments needs a logged-in forum status. When logged out, it
 * first runs the login flow and continues to dealWithAttachment only after a successful result,
 * which also replaces the activity's forumStatus. File and image clicks split on whether the item
 * is already uploaded: uploaded items go to the activity's handlers, others open a local screen.
 * Removal drops the attachment URL from attachmentIds and builds a removal task from the
 * activity's forum, topic and content state.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.net.Uri;
import android.view.View;

import com.syledor.tapatalkpro.api.RemoveAttachmentTask;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.MyAttachmentBean;
import com.syledor.tapatalkpro.ics.slidingMenu.login.ForumLoginHelper;
import com.syledor.tapatalkpro.photo_selector.PreviewImageActivity;
import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.syledor.tapatalkpro.util.StringUtils;

class CreateTopicAttachListener implements SimpleModeAttachAdapter.AttachListener {
    /**
     * Owning screen; every callback mutates its package-visible fields, so this listener keeps no
     * state of its own.
     */
    final CreateTopicActivity activity;

    CreateTopicAttachListener(CreateTopicActivity activity){
        this.activity=activity;
    }
    @Override
    public void onAddMoreClick() {
        if (!activity.forumStatus.isLogin()) {
            ForumLoginHelper loginOp = new ForumLoginHelper(activity);
            loginOp.login(activity.forumStatus, new ForumLoginHelper.LoginCallback() {
                @Override
                public void onLoginResult(boolean result, ForumStatus forumStatus, String message, String username, boolean isSso) {
                    if (result) {
                        // The refreshed status is stored before dealWithAttachment runs, so the
                        // attachment step uses the logged-in session.
                        activity.forumStatus = forumStatus;
                        activity.loginHint.setVisibility(View.GONE);
                        if(activity.isPostReady()){
                            activity.dealWithAttachment(activity.pendingAttachment);
                        }
                    } else {
                        StringUtils.showMessage(activity.context, message);
                    }

                }
            });
            // Returning here means the attachment step runs only from the login callback and never
            // against the logged-out status.
            return;
        }
        if(activity.isPostReady()){
            activity.dealWithAttachment(activity.pendingAttachment);
        }
    }

    @Override
    public void onFileClick(Uri uri, MyAttachmentBean bean, String attachmentID, boolean isUploaded, boolean downloadable) {
        if (isUploaded) {
            activity.downloadAttachment(uri,bean,attachmentID,downloadable);
        } else {
            FileAttachActivity.start(activity,uri, bean, 19);
        }
    }

    @Override
    public void onImageClick(Image image, String attachmentId, boolean isUploaded,boolean isLandscape) {
        if (isUploaded) {
            activity.handleUploadedImageClick(image,attachmentId,isLandscape);
        } else {
            PreviewImageActivity.start(activity, image, true, 19);
        }
    }

    @Override
    public void onAttachmentRemoved(String attachmentUrl, int index, String wysiwygUrl) {
        activity.attachAdapter.hasAttachment(index);
        if (!StringUtils.isEmpty(attachmentUrl)) {
            activity.attachmentIds.remove(attachmentUrl);
            activity.uploadCount++;
            new RemoveAttachmentTask(attachmentUrl, activity.forumId, activity.topicId, activity.postContent, activity.context, activity.forumStatus, activity.uploadCallback);
        }
        activity.showAttachError(wysiwygUrl);
    }
}
