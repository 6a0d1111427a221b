/*
 * Submits a post deletion with a reason when a dialog button is pressed. It shows the thread's
 * loading state first, then reads the reason text and radio choice. It hands them, with the post
 * value captured at construction, to PostActionHandler.deletePost, and finally calls the keyboard
 * helper.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.syledor.tapatalkpro.forum.thread.PostActionHandler;
import com.syledor.tapatalkpro.forum.thread.ThreadView;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;

final class ReasonSubmitClickListener implements DialogInterface.OnClickListener {
    final ThreadView thread;
    final EditText input;
    final RadioButton radio;
    final PostActionHandler postActions;
    final String value;
    final Activity activity;

    ReasonSubmitClickListener(ThreadView thread, EditText text, RadioButton button, PostActionHandler postActions,
                              String s, Activity activity) {
        this.thread = thread;
        this.input = text;
        this.radio = button;
        this.postActions = postActions;
        this.value = s;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {

        thread.showLoading();
        // getText can yield null; an empty reason is sent instead of throwing.
        String delReason = input.getText() != null ? input.getText().toString() : "";
        // The radio state is passed as the deletePost flag: checked sends true, otherwise false.
        boolean isDelString = radio.isChecked();
        postActions.deletePost(value, isDelString, delReason);
        // The keyboard helper runs only after deletePost has returned.
        TkUtils.hideKeyboard((Context) activity, (View) input);
    }
}
