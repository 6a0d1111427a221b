/*
 * Underlined link span that marks the owning adapter as expanded when clicked and then starts the
 * join screen, tagged as coming from the public profile.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.syledor.tapatalkpro.directory.tapatalklogin.ObJoinActivity;
import com.tapatalk.kontrolkalemicomforum.R;

class JoinLinkSpan extends ClickableSpan {
    final PublicProfileAdapter owner;

    @Override
    public void onClick(View view) {
        owner.expanded = true;
        // The context is cast to Activity, so the adapter must hold an Activity context or the
        // click throws ClassCastException; null is passed as the third argument.
        ObJoinActivity.startJoin((Activity) owner.context, "data_from_public_profile", null);
    }

    JoinLinkSpan(PublicProfileAdapter adapterHolder) {
        owner = adapterHolder;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(true);
        textPaint.setColor(owner.context.getResources().getColor(R.color.text_blue_14B6DA));
    }
}
