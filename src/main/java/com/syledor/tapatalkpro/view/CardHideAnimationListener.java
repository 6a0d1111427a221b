package com.syledor.tapatalkpro.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the slide-out of the thread's bottom card: the card and its shadow are gone afterwards.
 */
class CardHideAnimationListener implements Animation.AnimationListener {

    final ThreadBottomCardBehavior behavior;
    final View child;

    CardHideAnimationListener(ThreadBottomCardBehavior behavior, View child) {
        this.behavior = behavior;
        this.child = child;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        behavior.forumCard.setVisibility(View.GONE);
        behavior.topShadow.setVisibility(View.GONE);
        child.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
