/*
 * Dialog button handler that closes the color picker's dialog when pressed, and does nothing while
 * that dialog reference is still null.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final ColorPickerDialog owner;

    CancelClickListener(ColorPickerDialog colorPickerDialog) {
        owner = colorPickerDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.dialog != null)
            owner.dialog.dismiss();
    }
}
