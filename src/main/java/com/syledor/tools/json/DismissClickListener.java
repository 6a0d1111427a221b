/*
 * Click handler that closes the dialog stored in its NetworkBlockDialog, which showDialogIfNeeded
 * sets before wiring the button.
 */
package com.syledor.tools.json;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final NetworkBlockDialog owner;

    DismissClickListener(NetworkBlockDialog prompter) {
        this.owner = prompter;
    }

    @Override
    public void onClick(View v) {
        this.owner.dialog.dismiss();
    }
}
