/*
 * Handles the yes button of the resend dialog: it marks the matching row state 1, redraws it, and
 * resends through the adapter, logging in through initChat first when needed.
 */
package com.syledor.tapatalkpro.chat;

import android.content.DialogInterface;

class DeleteConfirmListener
    implements DialogInterface.OnClickListener {
  final ChatMessage message;
  final ChatMessageAdapter owner;

  DeleteConfirmListener(ChatMessageAdapter owner, ChatMessage message) {
    this.owner = owner;
    this.message = message;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    for (int i = owner.getItemCount() - 1; i >= 0; --i) {
      ChatMessage chatMessage = owner.getMessage(i);
      // Only the newest row with that id is updated.
      if (chatMessage.getId() == message.getId()) {
        message.setState(1);
        owner.notifyItemChanged(i);
        break;
      }
    }

    if (!ChatManager.getInstance().isLoggedIn()) {
      ChatManager.getInstance()
          .initChat(owner.activity, false, new ResendCallback(this));
    } else {
      owner.resendMessage(message);
    }
  }
}
