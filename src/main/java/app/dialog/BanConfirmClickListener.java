/*
 * Positive-button handler of the ban dialog: when pressed it reads the typed reason and the delete
 * checkbox, then passes both to the adapter's banUser along with the user name captured at
 * construction.
 */
package app.dialog;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.syledor.tapatalkpro.adapter.BaseTopicAdapter;

final class BanConfirmClickListener implements DialogInterface.OnClickListener {
    final EditText input;
    final CheckBox deleteCheckbox;
    final BaseTopicAdapter banService;
    final String realName;

    BanConfirmClickListener(EditText text, CheckBox box, BaseTopicAdapter d_, String s) {
        this.input = text;
        this.deleteCheckbox = box;
        this.banService = d_;
        this.realName = s;
    }

    public void onClick(DialogInterface dialog, int which) {

        String editText = input.getText().toString();
        boolean removeAll = deleteCheckbox.isChecked();
        // The checkbox becomes a mode code: checked sends 2, unchecked sends 1.
        banService.banUser(realName, editText, removeAll ? 2 : 1);

    }
}
