/*
 * Copies each float of the circle-position animator from ProgressViewController.start into the
 * controller's circleX and requests a redraw, sliding the circle toward the centre.
 */
package com.syledor.tapatalkpro.view.xcpulltoloadmorelistview;

import android.animation.ValueAnimator;

class ForumUserAdapter implements ValueAnimator.AnimatorUpdateListener {
    final ArcProgressController controller;

    ForumUserAdapter(ArcProgressController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        controller.circleX = (float) animation.getAnimatedValue();
        controller.invalidate();
    }
}
