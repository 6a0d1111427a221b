/*
 * Dialog button listener that only hides the soft keyboard for the given text field, using the
 * owning fragment's activity. It ignores the dialog, the button pressed and whatever was typed.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.syledor.tapatalkpro.util.toolkit.TkUtils;

class CancelKeyboardClickListener implements DialogInterface.OnClickListener {
    private final ForumFeedFragment owner;
    private final EditText editText;

    CancelKeyboardClickListener(ForumFeedFragment owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TkUtils.hideKeyboard(owner.activity, editText);
    }
}
