/*
 * A TapaTalkLoading built from XML attributes that also implements a_2 from the refresh library,
 * with no members of its own.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.util.AttributeSet;

public class ThreadRefreshHeaderView extends TapaTalkLoading implements com.dinuscxj.refresh.a_2 {

    public ThreadRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
