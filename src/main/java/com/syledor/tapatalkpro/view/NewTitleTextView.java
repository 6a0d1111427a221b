/*
 * Applies a topic's state to the title each time setTopicState runs: it sets or clears
 * strike-through and switches the style between bold and normal. The other two setters only
 * forward to it.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * Title of a topic in a list: bold while the topic has new posts, struck through once the topic
 * is deleted.
 */
public class NewTitleTextView extends TtfTypeTextView {

    public NewTitleTextView(Context context) {
        super(context);
    }

    public NewTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewTitleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTopicState(boolean deleted, boolean hasNewPost) {
        if (deleted) {
            // Only the strike-through bit is toggled, and other paint flags stay as they are.
            setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            setPaintFlags(getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        Typeface typeface = getTypeface();
        // The new typeface is derived from the current one, so the family is kept and only the
        // style changes; passing false returns it to normal.
        setTypeface(Typeface.create(typeface, hasNewPost ? Typeface.BOLD : Typeface.NORMAL));
    }

    public void setTitleState(boolean deleted, boolean hasNewPost) {
        setTopicState(deleted, hasNewPost);
    }

    public void setTitleStyle(boolean deleted, boolean hasNewPost) {
        setTopicState(deleted, hasNewPost);
    }
}
