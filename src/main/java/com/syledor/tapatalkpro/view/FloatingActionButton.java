/*
 * Plays a caller-supplied animation whenever the button's visibility actually changes, then
 * applies the new visibility. The show and hide animations are set beforehand through the two
 * setters, and either may stay null, in which case the change happens with no animation.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;

/**
 * A round action button over a list that slides in when shown and out when hidden.
 */
public class FloatingActionButton extends ImageButton {
    private Animation showAnimation;
    private Animation hideAnimation;

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShowAnimation(Animation showAnimation) {
        this.showAnimation = showAnimation;
    }

    public void setHideAnimation(Animation hideAnimation) {
        this.hideAnimation = hideAnimation;
    }

    @Override
    public void setVisibility(int visibility) {
        // Only a real change animates, so calling with the current value replays nothing.
        if (visibility != getVisibility()) {
            // Any value other than VISIBLE, including INVISIBLE as well as GONE, picks the hide
            // animation.
            Animation animation = visibility == View.VISIBLE ? showAnimation : hideAnimation;
            if (animation != null) {
                startAnimation(animation);
            }
        }
        // The visibility is passed on in every case, with or without an animation.
        super.setVisibility(visibility);
    }
}
