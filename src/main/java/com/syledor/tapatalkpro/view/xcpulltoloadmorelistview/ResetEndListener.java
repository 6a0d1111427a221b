/*
 * Closes the animation started by snapBack: when it ends, or is cancelled (cancel also delivers
 * onAnimationEnd), refreshState returns to 0 and the header is told.
 */
package com.syledor.tapatalkpro.view.xcpulltoloadmorelistview;

import android.animation.Animator;

class ResetEndListener implements Animator.AnimatorListener {
    final XCPullToLoadMoreListView view;

    ResetEndListener(XCPullToLoadMoreListView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.refreshState = 0;
        view.refreshHeader.setRefreshState(view.refreshState);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
