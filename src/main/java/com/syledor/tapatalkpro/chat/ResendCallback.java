/*
 * Login result for a pending resend: success resends the message, and failure marks it failed and
 * saves it.
 */
package com.syledor.tapatalkpro.chat;

class ResendCallback
    implements ChatManager.LoginListener {
  final DeleteConfirmListener owner;

  ResendCallback(DeleteConfirmListener owner) {this.owner = owner;}

  @Override
  public void onLoginSuccess() {
    owner.owner.resendMessage(owner.message);
  }

  @Override
  public void onLoginFailure() {
    owner.owner.markMessageFailed(owner.message.getMessage(), owner.message);
  }
}
