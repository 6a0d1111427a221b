package com.syledor.tapatalkpro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.syledor.tapatalkpro.bean.InterestTag;

/**
 * A chip that stands for an interest tag; the subclasses give its look.
 */
public abstract class TagView extends FrameLayout {

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract InterestTag getInterestTag();
}
