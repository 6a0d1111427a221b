/*
 * Empties the given text field when the attached view is clicked. The fragment argument is
 * accepted but not stored.
 */
package com.syledor.tapatalkpro.chat;

import android.view.View;
import android.widget.EditText;

class ClearTextClickListener implements View.OnClickListener {
    final EditText textInput;

    ClearTextClickListener(ChatInviteFragment fragment, EditText editText) {
        this.textInput = editText;
    }

    @Override
    public void onClick(View v) {
        this.textInput.setText("");
    }
}
