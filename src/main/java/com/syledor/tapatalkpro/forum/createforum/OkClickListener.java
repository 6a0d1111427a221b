/*
 * Confirm-button handler for the color picker. It reads the adapter's selected index and, when
 * that index is within the color list, passes the color and its hex string to the callback.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {

    final ColorPickerDialog owner;

    OkClickListener(ColorPickerDialog colorPickerDialog) {
        owner = colorPickerDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.callback != null) {
            int selectedPosition = owner.colorAdapter.getSelectedPosition();
            // -1, meaning no swatch was tapped or set, fails this check, so confirming without a
            // choice reports nothing.
            if (selectedPosition >= 0 && selectedPosition < owner.colors.size())
                owner.callback.onColorPicked(owner.colors.get(selectedPosition), owner.colorHexes.get(selectedPosition));
        }
    }
}
