package com.syledor.tapatalkpro.view;

import android.view.View;

/**
 * Long press on a chat message: focuses the text so the press goes on to start a selection
 * (the press is not consumed).
 */
class ChatTextLongClickListener implements View.OnLongClickListener {

    final ChatActionTextView textView;

    ChatTextLongClickListener(ChatActionTextView textView) {
        this.textView = textView;
    }

    @Override
    public boolean onLongClick(View v) {
        textView.requestFocus();
        return false;
    }
}
