/*
 * Dialog click listener with an empty body, so the button press only closes the dialog.
 */
package app.dialog;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
    EmptyClickListener() {
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
