package com.syledor.tapatalkpro.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the slide-in of the thread's bottom card, which was made visible before it started.
 */
class CardShowAnimationListener implements Animation.AnimationListener {

    final ThreadBottomCardBehavior behavior;
    final View child;

    CardShowAnimationListener(ThreadBottomCardBehavior behavior, View child) {
        this.behavior = behavior;
        this.child = child;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        child.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
