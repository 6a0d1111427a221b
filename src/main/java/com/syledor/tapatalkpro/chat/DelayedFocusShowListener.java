/*
 * Once a dialog appears, shows the soft keyboard for its text input after a 200 ms delay.
 */
package com.syledor.tapatalkpro.chat;

import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;

import com.syledor.tapatalkpro.util.toolkit.TkUtils;

class DelayedFocusShowListener implements DialogInterface.OnShowListener {
    final ChatRoomActivity activity;
    final EditText textInput;

    DelayedFocusShowListener(ChatRoomActivity chatRoomActivity, EditText editText) {
        this.activity = chatRoomActivity;
        this.textInput = editText;
    }
    @Override
    public void onShow(DialogInterface dialog) {
        // The Handler binds to the looper of the thread that runs onShow, so the delayed runnable
        // runs on that same thread.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                TkUtils.showKeyboard(activity.activity, textInput);

            }
        };
        handler.postDelayed(runnable, 200);
    }
}
