/*
 * ViewPager whose swiping and programmatic page changes are switched off together by one flag.
 */
package com.syledor.tapatalkpro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ControlScrollViewPager extends ViewPager {

    public boolean scrollEnabled = true;

    public ControlScrollViewPager(Context context) {
        super(context);
    }

    public ControlScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false without intercepting leaves touches to the child views, and onTouchEvent
        // likewise ignores them, so the user cannot swipe pages.
        if(!scrollEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollEnabled) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Scroll offsets and setCurrentItem(int) are dropped while disabled; only the one-argument
        // setCurrentItem is overridden.
        if (scrollEnabled) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        if(scrollEnabled){
            super.setCurrentItem(item);
        }
    }

    public void setCanScroll(boolean enabled){
        scrollEnabled = enabled;
    }

}
