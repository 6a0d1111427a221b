/*
 * A CoordinatorLayout behavior that slides a bottom view, holding a forum card and a top shadow,
 * out of sight when the list is scrolled one way and back in when it is scrolled the other way.
 * layoutDependsOn finds the card and the shadow inside the child with id bottom_view and ties the
 * behavior to any RecyclerView sibling. onStartNestedScroll accepts a scroll only after
 * setNestedScrollEnabled(true) has been called, and onNestedPreScroll then runs the translate
 * animations. Both animations are built on first use and reused afterwards.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.ui.ForumCardView;
import com.tapatalk.kontrolkalemicomforum.R;

public class ThreadBottomCardBehavior extends CoordinatorLayout.Behavior<View> {

    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    private boolean nestedScrollEnabled;
    private int minScrollDistance;
    /**
     * These stay null until layoutDependsOn finds them, and while forumCard is null
     * onNestedPreScroll does nothing.
     */
    ForumCardView forumCard;
    View topShadow;

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int[] consumed, int type) {
        // Only react to touch scrolls
        if (type == 0 && forumCard != null) {
            // Deltas up to minScrollDistance pixels are ignored; for example, with a threshold of
            // 10 a 6px delta does nothing.
            if (Math.abs(dyConsumed) > minScrollDistance) {
                if (dyConsumed > 0) {
                    if (forumCard.getVisibility() != View.GONE) {
                        if (hideAnimation == null) {
                            // The slide distance is the card height plus the shadow height at the
                            // first hide, for example 120 + 8 = 128px. The animation is cached, so
                            // later size changes are not picked up.
                            int totalHeight = forumCard.getHeight() + topShadow.getHeight();
                            hideAnimation = new TranslateAnimation(0,0,0, totalHeight);
                            hideAnimation.setDuration(300);
                            hideAnimation.setAnimationListener(new CardHideAnimationListener(this, child));
                        }
                        // The card's visibility is not changed here, so this branch restarts the
                        // animation on every qualifying scroll until the card becomes GONE by
                        // other means.
                        child.startAnimation(hideAnimation);
                    }
                } else if (dyConsumed < 0) {
                    if (forumCard.getVisibility() != View.VISIBLE) {
                        if (showAnimation == null) {
                            int totalHeight = forumCard.getHeight() + topShadow.getHeight();
                            showAnimation = new TranslateAnimation(0, 0, totalHeight, 0);
                            showAnimation.setDuration(300);
                            showAnimation.setAnimationListener(new CardShowAnimationListener(this, child));
                        }
                        // The views are made visible before the slide-in starts, so it is drawn;
                        // the check above then stops repeated starts.
                        forumCard.setVisibility(View.VISIBLE);
                        topShadow.setVisibility(View.VISIBLE);
                        child.startAnimation(showAnimation);
                    }
                }
            }
        }
    }

    public ThreadBottomCardBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        minScrollDistance = context.getResources().getDimensionPixelOffset(R.dimen.minimum_scroll_distance);
        // minScrollDistance is read first, then any context other than that activity throws, so
        // the behavior can only be inflated in that activity's layouts.
        if(!(context instanceof ThreadActivity)) throw new IllegalStateException("This behavior should only be used in thread");
    }

    public void setNestedScrollEnabled(boolean nestedScrollEnabled) {
        this.nestedScrollEnabled = nestedScrollEnabled;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // The lookups run only for the child with this id, and only until both views have been
        // found.
        if(child.getId() == R.id.bottom_view) {
            if(forumCard == null || topShadow == null) {
                forumCard = child.findViewById(R.id.follow_forum_card_view);
                topShadow = child.findViewById(R.id.top_shadow);
            }
        }
        return dependency instanceof RecyclerView;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes, int type) {
        // Accept only vertical touch scrolls while enabled
        return type == 0 && axes == 2 && nestedScrollEnabled;
    }
}
