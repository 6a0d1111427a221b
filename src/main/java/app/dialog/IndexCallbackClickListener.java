/*
 * Forwards the clicked index to an ActionCallback's onActionIndex; with no callback the click does
 * nothing.
 */
package app.dialog;

import android.content.DialogInterface;

final class IndexCallbackClickListener implements DialogInterface.OnClickListener {

    final ActionCallback callback;

    IndexCallbackClickListener(ActionCallback callback) {
        this.callback = callback;
    }

    public void onClick(DialogInterface dialog, int which) {
        // For list items `which` is the row position; for dialog buttons it is the framework's
        // negative button constant.
        if(callback != null) {callback.onActionIndex(which);}
    }
}
