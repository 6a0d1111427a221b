/*
 * Lets a TextView's ClickableSpans be reached and activated both by touch and by D-pad or arrow
 * keys. Key movement goes through handleSpanNavigation: up and left select the previous link on
 * the visible lines, down and right select the next one, and Enter or D-pad centre clicks the
 * selected link. When no link applies, the call falls back to ordinary scrolling. Touch down on a
 * link highlights it by selecting its range, and touch up clicks it. A zero-width marker span is
 * set by onTakeFocus and cleared by initialize; after focus arrives backwards, it makes key
 * navigation start from the end of the text.
 */
package com.syledor.tapatalkpro.link;

import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Movement method for {@link TextView} which supports {@link ClickableSpan} selection
 *
 */
class ClickableSpanMovementMethod extends ScrollingMovementMethod {
    /**
     * Shared by every TextView that receives getInstance(), so the lastTouchTime field below is
     * shared across all of them too.
     */
    private static ClickableSpanMovementMethod instance = null;
    /**
     * Only its presence in a buffer matters to handleSpanNavigation, not its position; as a
     * NoCopySpan it is not carried into copies of the text.
     */
    private static Object selectionSpan = new NoCopySpan.Concrete();

    /**
     * Time of the last ACTION_DOWN, compared at ACTION_UP to tell a tap from a long press.
     */
    private long lastTouchTime;

    // direction: 1 clicks the selected span, 2 selects the previous span, 3 selects the next span
    private boolean handleSpanNavigation(int direction, TextView widget, Spannable buffer) {
        // Directions 2 and 3 return true when they select a span; otherwise the result is false,
        // so the caller falls back to its default movement.
        Layout layout = widget.getLayout();

        int top = widget.getTotalPaddingTop();
        int bottom = widget.getTotalPaddingBottom();

        int vStart = widget.getScrollY();
        // vStart to vEnd is the visible content height in layout coordinates, so only links on the
        // lines now shown (curLine to endLine) are candidates.
        int vEnd = vStart + widget.getHeight() - top - bottom;

        int curLine = layout.getLineForVertical(vStart);
        int endLine = layout.getLineForVertical(vEnd);

        int lineStart = layout.getLineStart(curLine);
        int lineEnd = layout.getLineEnd(endLine);

        ClickableSpan[] link = buffer.getSpans(lineStart, lineEnd, ClickableSpan.class);

        int selectionStart = Selection.getSelectionStart(buffer);
        int selectionEnd = Selection.getSelectionEnd(buffer);

        // The selection may be reversed, with the anchor after the cursor as set below, so it is
        // normalized to start <= end.
        int start = Math.min(selectionStart, selectionEnd);
        int end = Math.max(selectionStart, selectionEnd);

        // There is no selection yet; if focus arrived backwards (the marker is present),
        // navigation starts from the end of the text, so up or left picks the last visible link.
        if (start < 0) {
            if (buffer.getSpanStart(selectionSpan) >= 0) {
                start = end = buffer.length();
            }
        }

        // A selection below or above the visible lines collapses to a point past the end or before
        // the start. With start == end, the loops accept every visible span, so down or right then
        // selects the first visible link and up or left the last.
        if (start > lineEnd) {
            start = end = Integer.MAX_VALUE;
        }
        if (end < lineStart) {
            start = end = -1;
        }

        switch (direction) {
            case 1:
                // Clicks only when a real range is selected and exactly one ClickableSpan lies
                // inside it.
                if (start != end) {
                    ClickableSpan[] action = buffer.getSpans(start, end, ClickableSpan.class);
                    if (action.length == 1) {
                        action[0].onClick(widget);
                    }
                }
                break;

            case 2: {
                int a = -1;
                int b = -1;
                // Picks the span with the greatest end among those ending before the selection
                // end. For example, with spans [5,10] and [20,25] and [20,25] selected, only 10 <
                // 25 qualifies, so [5,10] is chosen.
                for (int i = 0; i < link.length; i++) {
                    int span2a = buffer.getSpanEnd(link[i]);
                    if (span2a < end || start == end) {
                        int span2b = span2a;
                        span2a = buffer.getSpanStart(link[i]);
                        if (span2b > b) {
                            a = span2a;
                            b = span2b;
                        }
                    }
                }
                if (a >= 0) {
                    // Places the anchor at the span end and the cursor at its start, which is why
                    // the selection is normalized on the next call.
                    Selection.setSelection(buffer, b, a);
                    return true;
                }
                break;
            }

            case 3: {
                int a = Integer.MAX_VALUE;
                int b = Integer.MAX_VALUE;
                // Picks the span with the smallest start among those starting after the selection
                // start; from [5,10], only 20 > 5 qualifies, so the selection moves to [20,25].
                for (int i = 0; i < link.length; i++) {
                    int span2a = buffer.getSpanStart(link[i]);
                    if (span2a > start || start == end) {
                        int span2b = span2a;
                        span2a = buffer.getSpanEnd(link[i]);
                        if (span2b < b) {
                            a = span2a;
                            b = span2b;
                        }
                    }
                }
                if (a < Integer.MAX_VALUE) {
                    Selection.setSelection(buffer, b, a);
                    return true;
                }
                break;
            }

        }
        return false;
    }

    public static MovementMethod getInstance() {
        // Created on the first call and reused afterwards.
        if (instance == null)
            instance = new ClickableSpanMovementMethod();

        return instance;
    }

    @Override
    public boolean canSelectArbitrarily() {
        return true;
    }

    @Override
    protected boolean down(TextView widget, Spannable buffer) {
        if (handleSpanNavigation(3, widget, buffer))
            return true;

        return super.down(widget, buffer);
    }

    @Override
    protected boolean handleMovementKey(TextView widget, Spannable buffer, int keyCode, int movementMetaState, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Only an unmodified key on its first ACTION_DOWN (repeat count 0) clicks, so
                // holding the key does not click repeatedly.
                if (KeyEvent.metaStateHasNoModifiers(movementMetaState)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 &&
                            handleSpanNavigation(1, widget, buffer)) {
                        return true;
                    }
                }

                break;
        }

        return super.handleMovementKey(widget, buffer, keyCode, movementMetaState, event);
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        // Runs when text is attached; it clears any old selection and the focus marker so
        // navigation starts fresh.
        Selection.removeSelection(text);
        text.removeSpan(selectionSpan);
    }

    @Override
    protected boolean left(TextView widget, Spannable buffer) {
        if (handleSpanNavigation(2, widget, buffer))
            return true;

        return super.left(widget, buffer);
    }

    @Override
    public void onTakeFocus(TextView widget, Spannable text, int direction) {
        Selection.removeSelection(text);

        // Tests bit 1, which FOCUS_BACKWARD (1), FOCUS_UP (33) and FOCUS_LEFT (17) all have, so
        // these place the marker; FOCUS_DOWN (130), FOCUS_RIGHT (66) and FOCUS_FORWARD (2) remove
        // it.
        if ((direction & View.FOCUS_BACKWARD) != 0)
            text.setSpan(selectionSpan, 0, 0, Spannable.SPAN_POINT_POINT);
        else
            text.removeSpan(selectionSpan);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        boolean isLongPress = false;

        if (action == MotionEvent.ACTION_DOWN) {
            lastTouchTime = System.currentTimeMillis();
        } else if (action == MotionEvent.ACTION_UP) {
            // A press held longer than the long-press timeout is consumed at ACTION_UP without
            // clicking.
            if (System.currentTimeMillis() - lastTouchTime > ViewConfiguration.getLongPressTimeout()) {
                isLongPress = true;
            }
        }

        // Other actions, such as ACTION_MOVE, go straight to the scrolling behaviour.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            if (isLongPress) {
                return true;
            }

            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing the padding and adding
            // the scroll offset.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            // Only the first span at the touched offset is used.
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // The down selection only highlights the link; the click happens on up.
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }

                return true;
            } else {
                // Touching outside a link clears the highlight, and the event then falls through
                // to scrolling.
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    @Override
    protected boolean right(TextView widget, Spannable buffer) {
        if (handleSpanNavigation(3, widget, buffer))
            return true;

        return super.right(widget, buffer);
    }

    @Override
    protected boolean up(TextView widget, Spannable buffer) {
        if (handleSpanNavigation(2, widget, buffer))
            return true;

        return super.up(widget, buffer);
    }


}
