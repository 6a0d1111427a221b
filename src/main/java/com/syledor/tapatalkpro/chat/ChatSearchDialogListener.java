/*
 * Handles a choice from the chat search options dialog: the first item opens the chat options, and
 * any other item starts a conversation. When a login is required and the forum session is not
 * logged in, it shows an explanation with an OK button instead of starting one.
 */
package com.syledor.tapatalkpro.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tapatalk.kontrolkalemicomforum.R;

class ChatSearchDialogListener implements android.content.DialogInterface.OnClickListener {
    final ChatSearchUserActivity activity;
    final boolean loginRequired;

    ChatSearchDialogListener(ChatSearchUserActivity activity, boolean loginRequired) {
        this.activity = activity;
        this.loginRequired = loginRequired;
    }

    public void onClick(DialogInterface dialogInterface, int position) {
        // Item 0 always opens the options, whatever the login state.
        if(position == 0) {
            this.activity.showChatOptions();
        } else if(this.loginRequired && !this.activity.forumStatus.isLogin()) {
            String loginDialog = this.activity.getResources().getString(R.string.chat_pm_not_login);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage(loginDialog);
            // The OK listener is empty because an AlertDialog button already dismisses the dialog.
            builder.setPositiveButton(this.activity.getResources().getString(R.string.post_countdown_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            this.activity.startConversation();
        }

    }
}
