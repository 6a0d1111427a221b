/*
 * Dialog button listener that hides the soft keyboard for the password field when pressed;
 * SubforumActions attaches it as the cancel button of the protected-subforum login dialog.
 */
package com.syledor.tapatalkpro.activity.forum.subforum;

import android.content.DialogInterface;
import android.widget.EditText;

import com.syledor.tapatalkpro.util.toolkit.TkUtils;

class HideKeyboardListener implements DialogInterface.OnClickListener {
    final SubforumActions owner;
    final EditText input;

    HideKeyboardListener(SubforumActions owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TkUtils.hideKeyboard(owner.context, input);
    }
}
