/*
 * Runs the pull-back after a release past the threshold, mapping the falling offset to the list's
 * translation as TranslateUpdateListener does, and keeping the header as tall as the gap.
 */
package com.syledor.tapatalkpro.view.xcpulltoloadmorelistview;

import android.animation.ValueAnimator;

class ReleaseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final XCPullToLoadMoreListView view;
    final float startOffset;
    final ValueAnimator animator;

    ReleaseUpdateListener(XCPullToLoadMoreListView view, float startOffset, ValueAnimator animator) {
        this.view = view;
        this.startOffset = startOffset;
        this.animator = animator;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator va) {
        float fraction = (float) va.getAnimatedValue();
        float translationY = view.interpolator.getInterpolation(fraction / startOffset) * fraction;
        if (view.listView != null) {
            view.listView.setTranslationY(translationY);
        }

        view.refreshHeader.getLayoutParams().height = (int) (translationY + 0.5f);
        view.refreshHeader.requestLayout();
        String message = "offsetY=" + view.listView.getTranslationY();
        // Cancelling on the first frame at or below headerHeight leaves the list there instead of
        // 0; cancel also delivers onAnimationEnd, which runs ReleaseEndListener.
        if (view.listView.getTranslationY() <= view.headerHeight) {
            animator.cancel();
        }
    }
}
