/*
 * Passes font family, style, size and colors straight to TextAppearanceSpan; its own type lets
 * hint spans be found by class.
 */
package com.galravan;

import android.content.res.ColorStateList;
import android.text.style.TextAppearanceSpan;

public class HintSpan extends TextAppearanceSpan {
    public HintSpan(String family, int style, int size, ColorStateList color, ColorStateList linkColor) {
        super(family, style, size, color, linkColor);
    }
}
