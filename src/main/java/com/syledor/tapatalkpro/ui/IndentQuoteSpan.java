/*
 * A QuoteSpan whose leading margin, used for every line, is the drawn width of the source's first
 * four characters, or of "ABCD" when the source has four or fewer, measured once with the given
 * TextView's paint.
 */
package com.syledor.tapatalkpro.ui;

import android.text.style.QuoteSpan;
import android.widget.TextView;

public class IndentQuoteSpan extends QuoteSpan {
    private int indentWidth;

    public IndentQuoteSpan(int color, TextView tvContentSlot, CharSequence source) {
        super(color);
        CharSequence sampleText = "ABCD";
        if (source.length() > 4) {
            sampleText = source.subSequence(0, 4);
        }
        indentWidth = (int) tvContentSlot.getPaint().measureText(sampleText, 0, sampleText.length());
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return indentWidth;
    }
}
