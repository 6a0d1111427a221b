/*
 * Forwards a dialog button press to an ActionCallback's onAction; with no callback supplied, the
 * press does nothing.
 */
package app.dialog;

import android.content.DialogInterface;

final class CancelCallbackClickListener implements DialogInterface.OnClickListener {
    final ActionCallback callback;

    CancelCallbackClickListener(ActionCallback callback) {
        this.callback = callback;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        if(callback != null) {callback.onAction();}
    }
}
