/*
 * Dialog click listener that hides the soft keyboard for the given EditText, using the host
 * helper's activity as the Context, whichever dialog button it is attached to.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.syledor.tapatalkpro.util.toolkit.TkUtils;

class HideKeyboardListener implements DialogInterface.OnClickListener {
    final ThreadActionsHelper host;
    final EditText editText;

    HideKeyboardListener(ThreadActionsHelper host, EditText editText) {
        this.host = host;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TkUtils.hideSoftKeyboard((Context) host.activity, (View) editText);
    }
}
