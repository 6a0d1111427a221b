/*
 * Copies each value of the 255 → 122 int animator built in ProgressViewController.start into the
 * controller's alpha and requests a redraw, fading the drawn circle.
 */
package com.syledor.tapatalkpro.view.xcpulltoloadmorelistview;

import android.animation.ValueAnimator;

class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ArcProgressController controller;

    AlphaUpdateListener(ArcProgressController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        controller.alpha = (int) animation.getAnimatedValue();
        controller.invalidate();
    }
}
