/*
 * Handles the buttons of the chat invite dialog for one forum user. Inviting sends a PM through
 * the forum's conversation feature, or a forum PM when conversations are unsupported but PMs are
 * enabled. Both inviting and cancelling record the user in the invite cache, so
 * InviteHelper.canInvite returns false for that user afterwards.
 */
package com.syledor.tapatalkpro.follow;

import android.content.Context;
import android.content.DialogInterface;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.chat.ChatInviteDialog;

final class InviteClickListener implements ChatInviteDialog.InviteDialogListener {

    final UserBean userBean;
    final ForumStatus forumStatus;
    final Context context;

    InviteClickListener(ForumStatus fs, Context context, UserBean userBean) {
        this.forumStatus = fs;
        this.context = context;
        this.userBean = userBean;
    }

    @Override
    public void onInvite(DialogInterface dialog) {
        if (forumStatus.isSupportConversation()) {
            InviteHelper.sendInvitePm(context, forumStatus,
                    userBean.getForumUserDisplayNameOrUserName());
        } else {
            if (forumStatus.isPmEnable())
                InviteHelper.sendInviteForumPm(context, forumStatus,
                        userBean.getForumUserDisplayNameOrUserName());
        }
        InviteHelper.cacheInvite(context, forumStatus,
                userBean.getFuid(), userBean.getForumUsername());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling still caches the user, so declining also suppresses later invite dialogs for
        // them.
        dialog.dismiss();
        InviteHelper.cacheInvite(context, forumStatus,
                userBean.getFuid(), userBean.getForumUsername());
    }
}
