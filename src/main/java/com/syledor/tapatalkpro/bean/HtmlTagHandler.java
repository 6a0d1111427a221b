/*
 * Html.fromHtml calls handleTag at each tag it cannot map itself, and the method writes into the
 * Editable being built. An opening strike tag leaves an empty marker span at the current end. The
 * matching close swaps that marker for a real span over the text added since.
 */
package com.syledor.tapatalkpro.bean;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * Tags {@link Html#fromHtml} does not know: strike, s and del are struck through, and each li
 * starts a new line with a bullet.
 */
public class HtmlTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        String name = tag.toLowerCase();
        if (name.equals("strike") || name.equals("s") || name.equals("del")) {
            if (opening) {
                output.setSpan(new StrikethroughSpan(), output.length(), output.length(), Spannable.SPAN_MARK_MARK);
            } else {
                // The flag test skips strike spans that are already closed, which carry
                // SPAN_EXCLUSIVE_EXCLUSIVE; the break stops at the first open marker met from the
                // array's end.
                StrikethroughSpan[] marks = output.getSpans(0, output.length(), StrikethroughSpan.class);
                for (int i = marks.length - 1; i >= 0; i--) {
                    if (output.getSpanFlags(marks[i]) == Spannable.SPAN_MARK_MARK) {
                        int start = output.getSpanStart(marks[i]);
                        output.removeSpan(marks[i]);
                        // An empty element such as <s></s> removes its marker and adds no span.
                        if (start != output.length()) {
                            output.setSpan(new StrikethroughSpan(), start, output.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    }
                }
            }
        } else if (name.equals("li") && opening) {
            // Text that is empty or already ends in a newline gets no extra line before the
            // bullet.
            if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') output.append('\n');
            output.append("\u2022 ");
        }
    }
}
