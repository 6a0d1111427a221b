/*
 * Copies each angle of the 0 → -45 → 0 animator from ProgressViewController.start into rotation2,
 * the turn of the wedge drawn from 90°, and requests a redraw.
 */
package com.syledor.tapatalkpro.view.xcpulltoloadmorelistview;

import android.animation.ValueAnimator;

class ReverseRotationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ArcProgressController controller;

    ReverseRotationUpdateListener(ArcProgressController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        controller.rotation2 = (float) animation.getAnimatedValue();
        controller.invalidate();
    }
}
