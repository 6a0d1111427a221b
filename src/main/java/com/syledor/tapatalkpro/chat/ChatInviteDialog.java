/*
 * Shows a dialog for inviting a forum user to chat, or one of two notice dialogs when the current
 * forum session cannot send the invite. show checks login first and then private-message
 * permission. Only when both pass does it build an AlertDialog with the pre-inflated header view,
 * a two-part message naming the user, and invite and not-now buttons. Those buttons go through
 * PositiveClickListener and NegativeClickListener, which read the listener field set by show, to
 * onInvite or onCancel.
 */
package com.syledor.tapatalkpro.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserBean;
import com.tapatalk.kontrolkalemicomforum.R;

public class ChatInviteDialog {
    private UserBean user;
    private ForumStatus forumStatus;
    private Context context;
    private LayoutInflater inflater;
    private View dialogView;
    /**
     * Package-private so the button listeners can read it. show sets it before any check, but only
     * the invite dialog's buttons ever call it.
     */
    InviteDialogListener listener;

    public ChatInviteDialog(Context context, ForumStatus forumStatus, UserBean user) {
        this.context = context;
        this.forumStatus = forumStatus;
        this.user = user;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once with no parent, and later used as the invite dialog's custom title.
        this.dialogView = this.inflater.inflate(R.layout.chat_search_user_invite_dialog, null);
    }

    public interface InviteDialogListener{
        void onInvite(DialogInterface dialog);
        void onCancel(DialogInterface dialog);
    }

    public void show(InviteDialogListener listener){
        this.listener = listener;
        // Login is checked before permission, so a logged-out user sees only the login notice.
        if (!forumStatus.isLogin()) {
            showLoginRequired();
            return;
        }

        if (!forumStatus.isCanSendPm()) {
            showNoPermission();
            return;
        }

        String username = getUsername();
        // The message joins two string resources, each formatted with the forum username.
        String desc = context.getResources().getString(R.string.not_yet_tappa, username);
        desc += context.getResources().getString(R.string.chat_search_user_invite_dialog_description, username);

        new AlertDialog.Builder(context)
                .setCustomTitle(dialogView)
                .setMessage(desc)
                .setPositiveButton(R.string.conversation_invite, new PositiveClickListener(this))
                .setNegativeButton(R.string.compose_not_now, new NegativeClickListener(this))
                .create()
                .show();
    }

    private String getUsername(){
        return user.getForumUsername();
    }

    public void showLoginRequired(){
        String username = user.getForumUsername();

        String desc = String.format(context.getResources().getString(R.string.chat_invite_pls_login), username);

        new AlertDialog.Builder(context)
                .setMessage(desc)
                .setPositiveButton(context.getResources().getString(R.string.post_countdown_ok), new DialogInterface.OnClickListener() {
                    // The OK button has no action of its own, and the AlertDialog closes itself
                    // when a button is clicked.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();
    }

    public void showNoPermission(){
        new AlertDialog.Builder(context)
                .setMessage(context.getResources().getString(R.string.chat_search_invite_no_permission_message))
                .setPositiveButton(context.getResources().getString(R.string.post_countdown_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();
    }
}
