package com.nostra13.universalimageloader.core.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The image view of a user's avatar in cards; square, its height following its width.
 */
public class TKAvatarImageView extends TKImageView {

    public TKAvatarImageView(Context context) {
        super(context);
    }

    public TKAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TKAvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
