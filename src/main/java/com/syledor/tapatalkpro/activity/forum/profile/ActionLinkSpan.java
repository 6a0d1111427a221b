/*
 * A clickable text span bound to one PublicProfileAdapter. It keeps the adapter so that a click
 * can pass it to runActivityTask, and so that drawing can read the adapter's context.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Drawn like JoinLinkSpan. A click is handed to the adapter's runActivityTask.
 */
class ActionLinkSpan extends ClickableSpan {

    final PublicProfileAdapter owner;

    ActionLinkSpan(PublicProfileAdapter instance) {
        owner = instance;
    }

    @Override
    public void onClick(View view) {
        PublicProfileAdapter.runActivityTask(owner);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(true);
        // The colour is looked up through owner.context on every draw, so the adapter's context
        // must already be set when the span is shown.
        textPaint.setColor(owner.context.getResources().getColor(
                R.color.text_blue_14B6DA));
    }
}
