/*
 * Passes a tapped swatch from the cover color adapter to the picker's callback, with the color and
 * its hex string looked up at the same index.
 */
package com.syledor.tapatalkpro.forum.createforum;

class ColorSelectBridge implements CoverColorAdapter.ColorSelectListener {

    final ColorPickerDialog owner;

    ColorSelectBridge(ColorPickerDialog colorPickerDialog) {
        owner = colorPickerDialog;
    }

    public void onColorSelected(int position, Integer color) {
        // Out-of-range positions are dropped. The color argument is not used; the picker's own
        // list entry is sent instead.
        if (position >= 0 && position < owner.colors.size()) {
            owner.callback.onColorChosen(position, owner.colors.get(position), owner.colorHexes.get(position));
        }
    }
}
