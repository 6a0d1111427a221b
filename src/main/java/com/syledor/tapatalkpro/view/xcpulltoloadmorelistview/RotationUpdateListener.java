/*
 * Copies each angle of the 0 → 45 → 0 animator from ProgressViewController.start into rotation,
 * the turn of the wedge drawn from 0°, and requests a redraw.
 */
package com.syledor.tapatalkpro.view.xcpulltoloadmorelistview;

import android.animation.ValueAnimator;

class RotationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ArcProgressController controller;

    RotationUpdateListener(ArcProgressController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        controller.rotation = (float) animation.getAnimatedValue();
        controller.invalidate();
    }
}
