/*
 * Runnable that shows the soft keyboard for the password field; SubforumActions posts it 200 ms
 * after showing the login dialog.
 */
package com.syledor.tapatalkpro.activity.forum.subforum;

import android.widget.EditText;

import com.syledor.tapatalkpro.util.toolkit.TkUtils;

class ShowKeyboardRunnable implements Runnable {
    final SubforumActions owner;
    final EditText input;

    ShowKeyboardRunnable(SubforumActions owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void run() {
        TkUtils.showKeyboard(owner.context, input);
    }
}
