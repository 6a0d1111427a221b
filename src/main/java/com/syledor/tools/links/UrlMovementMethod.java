/*
 * Turns taps on URLSpan links in a TextView into calls to the abstract onUrlClicked, which a
 * subclass implements to receive the tapped URL string. A touch down on a link selects the link's
 * span range, a touch up on it reports the URL, and other touch actions go to the framework Touch
 * helper for scrolling. Key-down events are passed to the shared LinkMovementMethod instance,
 * while the remaining key, trackball and generic motion events are reported as unhandled.
 */
package com.syledor.tools.links;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.Touch;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Improvement of {@link android.text.method.LinkMovementMethod} that gives access to the commited
 * link.
 *
 */
public abstract class UrlMovementMethod implements MovementMethod {

    /**
     * Shared LinkMovementMethod used only for key-down handling; it is set in initialize, or on
     * the first key press if initialize has not run.
     */
    private MovementMethod delegate;

    @Override
    public void initialize(TextView widget, Spannable text) {
        delegate = LinkMovementMethod.getInstance();
    }

    @Override
    public boolean onKeyDown(TextView widget, Spannable text, int keyCode, KeyEvent event) {
        if(delegate == null)
            delegate = LinkMovementMethod.getInstance();
        return delegate.onKeyDown(widget, text, keyCode, event);
    }

    @Override
    public boolean onKeyOther(TextView widget, Spannable text, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(TextView widget, Spannable text, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTrackballEvent(TextView widget, Spannable text, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_DOWN: {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates to layout coordinates by subtracting padding and
                // adding scroll; for example, a tap at x=120 with 16 px of left padding and no
                // scroll maps to x=104.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Querying the single offset collects the URLSpans at that character position; the
                // array is empty when the tap misses every link.
                URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

                if (link.length != 0) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    } else {
                        // Picks the first span whose start-to-end range contains the offset, and
                        // falls back to the first returned span if none matches.
                        URLSpan url = null;

                        for (URLSpan u : link) {
                            if (off >= buffer.getSpanStart(u) && off <= buffer.getSpanEnd(u)) {
                                url = u;
                                break;
                            }
                        }


                        if (url != null) {
                            onUrlClicked(widget, url.getURL());
                        } else {
                            onUrlClicked(widget, link[0].getURL());
                        }
                    }

                    return true;
                } else {
                    // Down and up events are consumed even when no link is hit, so only other
                    // actions, such as moves, reach Touch.onTouchEvent below.
                    return true;
                }
            }
        }

        return Touch.onTouchEvent(widget, buffer, event);
    }

    @Override
    public boolean onGenericMotionEvent(TextView widget, Spannable text, MotionEvent event) {
        return false;
    }

    @Override
    public boolean canSelectArbitrarily() {
        return false;
    }

    @Override
    public void onTakeFocus(TextView view, Spannable text, int dir) {
    }

    /**
     * Called on touch up over a link with that span's URL; the widget is the TextView that was
     * tapped.
     */
    public abstract void onUrlClicked(TextView widget, String url);
}
