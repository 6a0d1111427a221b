/*
 * Applies each frame of snapBack: the animated offset falls from startOffset to 0 and becomes the
 * list's translation, and the header's height is rounded to match.
 */
package com.syledor.tapatalkpro.view.xcpulltoloadmorelistview;

import android.animation.ValueAnimator;

class TranslateUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final XCPullToLoadMoreListView view;
    final float startOffset;

    TranslateUpdateListener(XCPullToLoadMoreListView view, float startOffset) {
        this.view = view;
        this.startOffset = startOffset;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator va) {
        float fraction = (float) va.getAnimatedValue();
        // The ratio starts at 1, giving exactly startOffset; half way, 1 - 0.5^10 ≈ 0.999, so the
        // list tracks the offset closely.
        float translationY = view.interpolator.getInterpolation(fraction / startOffset) * fraction;
        if (view.listView != null) {
            view.listView.setTranslationY(translationY);
        }

        view.refreshHeader.getLayoutParams().height = (int) (translationY + 0.5f);
        view.refreshHeader.requestLayout();
        String message = "offsetY=" + view.listView.getTranslationY();
    }
}
