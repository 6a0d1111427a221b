package com.syledor.tapatalkpro.view.xcpulltoloadmorelistview;

import android.animation.Animator;

/**
 * Cancelling a ValueAnimator also reports onAnimationEnd, so this runs when ReleaseUpdateListener
 * stops the animation at the header height.
 */
class ReleaseEndListener implements Animator.AnimatorListener {
    final XCPullToLoadMoreListView view;

    ReleaseEndListener(XCPullToLoadMoreListView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        XCPullToLoadMoreListView.OnRefreshListener onRefreshListener = view.onRefreshListener;
        // OnRefreshListener has no callback, so no refresh runs that could end this one later. It
        // ends here: the list eases back to 0 and ResetEndListener resets the state.
        view.refreshing = false;
        view.snapBack();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
