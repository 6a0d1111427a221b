/*
 * Unticks the delete checkbox most recently stored in ForumDialogs.banDeleteBox by the ban dialog;
 * it does nothing if none has been stored.
 */
package app.dialog;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class UncheckDeleteCheckboxListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        CheckBox deleteBox = ForumDialogs.banDeleteBox;
        if (deleteBox != null) {
            deleteBox.setChecked(false);
        }
    }
}
