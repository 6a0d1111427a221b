/*
 * Stacks a ListView over a refresh header and adds pull-down: with the list at its top, a downward
 * drag moves it down a damped distance while the header grows into the gap. A release short of the
 * header height eases back via snapBack. A release at or past that height sets refreshing, which
 * swallows touches until ReleaseEndListener clears it.
 */
package com.syledor.tapatalkpro.view.xcpulltoloadmorelistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.core.app.AppHelpers;
import androidx.core.view.ViewCompat;

public class XCPullToLoadMoreListView extends FrameLayout {
    private float touchDownY;
    private float touchY;
    ListView listView;
    boolean refreshing;
    /**
     * 0 when idle or short of the threshold, 1 when dragged at or past headerHeight, 2 from a
     * qualifying release until ResetEndListener resets it.
     */
    int refreshState = 0;
    OnRefreshListener onRefreshListener;
    /**
     * Factor 5 maps x to 1 - (1 - x)^10, rising fast and then flattening at 1.
     */
    DecelerateInterpolator interpolator = new DecelerateInterpolator(5f);
    private int viewHeight;
    int headerHeight = AppHelpers.dpToPx(getContext(), 50f);
    RefreshHeader refreshHeader;

    public XCPullToLoadMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCPullToLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = new RefreshHeader(context, null, 0);
        headerHeight = (int) refreshHeader.getHeaderHeight();
        // Added first, the header sits under the list, and the list's translation moves it down to
        // uncover the header.
        addView(refreshHeader, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        // Built from this view's attributes, so XML attributes on this layout also configure the
        // ListView.
        listView = new ListView(context, attrs);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, every event is intercepted, and onTouchEvent hands it to the default
        // handler, so the list gets no touches.
        if (refreshing) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getY();
                touchY = touchDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - touchDownY;
                String message = "dy=" + dy;
                // A downward drag is taken over only when the list is absent or cannot scroll
                // further up; otherwise the list scrolls as usual.
                if (dy > 0) {
                    if (!(listView == null || !ViewCompat.canScrollVertically(listView, -1))) {
                        return super.onInterceptTouchEvent(ev);
                    }
                    return true;
                }
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listView != null) {
                    // A release at or past the header height starts a refresh. The animation pulls
                    // the list back, and ReleaseUpdateListener stops it at the header height, where
                    // ReleaseEndListener ends the refresh.
                    if (listView.getTranslationY() >= headerHeight) {
                        refreshState = 2;
                        refreshHeader.setRefreshState(refreshState);
                        refreshing = true;
                        float startOffset = listView.getTranslationY();
                        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startOffset, 0);
                        valueAnimator.addUpdateListener(new ReleaseUpdateListener(this, startOffset, valueAnimator));
                        // 600 * startOffset / startOffset is 600 for any nonzero offset, so the
                        // pull-back lasts 600 ms whatever the distance.
                        valueAnimator.setDuration((long) (600 * startOffset / startOffset));
                        valueAnimator.start();
                        valueAnimator.addListener(new ReleaseEndListener(this));
                    } else {
                        snapBack();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchY = event.getY();
                float dy = touchY - touchDownY;
                if (dy < 0) {
                    break;
                }
                dy = Math.max(0, dy);
                if (listView != null) {
                    // A drag of 300 in a view 1000 tall gives 1 - 0.7^10 ≈ 0.972, times 300 / 3,
                    // which is 97.2; within the view height the list moves at most a third of the
                    // drag.
                    float translationY = interpolator.getInterpolation(dy / viewHeight) * dy / 3f;
                    listView.setTranslationY(translationY);
                    // Adding 0.5 before the cast rounds to the nearest pixel, 97.2 to 97, so the
                    // header fills the gap.
                    refreshHeader.getLayoutParams().height = (int) (translationY + 0.5f);
                    refreshHeader.requestLayout();
                    refreshState = listView.getTranslationY() >= headerHeight ? 1 : 0;
                    refreshHeader.setRefreshState(refreshState);
                }
                break;
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Animates the list back to 0, and ResetEndListener then resets the state: after a release short
     * of the threshold, and when a refresh ends.
     */
    void snapBack() {
        // Starts from the current translation: the drag position after a short release, or about
        // headerHeight after a refresh.
        float startOffset = listView.getTranslationY();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startOffset, 0);
        valueAnimator.addUpdateListener(new TranslateUpdateListener(this, startOffset));
        valueAnimator.addListener(new ResetEndListener(this));
        valueAnimator.setDuration((long) (600 * startOffset / startOffset));
        valueAnimator.start();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {

    }

    public ListView getListView() {
        return listView;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first positive measured height is kept; the drag damping in ACTION_MOVE divides
        // by it.
        if (viewHeight <= 0) {
            viewHeight = getMeasuredHeight();
            new StringBuilder("Height =").append(viewHeight).toString();
        }
    }

    public interface OnRefreshListener {
    }
}
