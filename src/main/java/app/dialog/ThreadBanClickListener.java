/*
 * Ban dialog button handler: it reads the reason text and delete checkbox and passes them, with
 * the captured name, to ThreadFragment.banUser.
 */
package app.dialog;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.syledor.tapatalkpro.forum.thread.ThreadFragment;

final class ThreadBanClickListener implements DialogInterface.OnClickListener {
    final EditText input;
    final CheckBox deleteCheckbox;
    final ThreadFragment fragment;
    final String realName;

    ThreadBanClickListener(EditText text, CheckBox box, ThreadFragment fragment, String s) {
        this.input = text;
        this.deleteCheckbox = box;
        this.fragment = fragment;
        this.realName = s;
    }

    public void onClick(DialogInterface dialog, int which) {

        String editText = input.getText().toString();
        boolean removeAll = deleteCheckbox.isChecked();
        // A checked box sends mode 2 and an unchecked box sends 1, matching
        // BanConfirmClickListener's mapping for the adapter path.
        fragment.banUser(realName, editText, removeAll ? 2 : 1);
    }
}
