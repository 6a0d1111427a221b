package com.syledor.tapatalkpro.view;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Text selection menu of a chat message: the system's own items (copy, select all), with the
 * selection cleared when the menu closes.
 */
class ChatTextActionModeCallback implements ActionMode.Callback {

    final ChatActionTextView textView;

    ChatTextActionModeCallback(ChatActionTextView textView) {
        this.textView = textView;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /** The items are the system's, so the text view handles them. */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        textView.clearFocus();
    }
}
