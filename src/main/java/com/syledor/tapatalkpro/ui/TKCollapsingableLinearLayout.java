/*
 * A LinearLayout that, while collapsing is enabled, cuts its measured height down to a limit and
 * tells a listener after each measure pass whether it did so. The three-argument constructor sets
 * the limit from the screen: the height in portrait or the width otherwise, minus the theme's
 * action bar size and fixed dp offsets. setMaxHeightWhenCollapsing replaces that limit.
 * enableCollapsing and disableCollapsing request a new layout only when the flag actually changes.
 */
package com.syledor.tapatalkpro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

public class TKCollapsingableLinearLayout extends LinearLayout {

	private boolean collapsingEnabled = false;
	private int maxHeightWhenCollapsing;
	private boolean collapsed;
	private OnCollapsingListener collapsingListener;
	
	public interface OnCollapsingListener {
		void onCollapsingChanged(boolean collapsed);
	}
	
	public TKCollapsingableLinearLayout(Context context) {
		super(context);
	}

	public TKCollapsingableLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TKCollapsingableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Needs an Activity context, since the cast fails for any other Context.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenH = metrics.heightPixels;
		int screenW = metrics.widthPixels;
		int res = 0;
		// If the action bar size can't be resolved or anything here throws, res stays 0 and the
		// limit becomes the whole screen dimension.
		try {
			TypedValue value = new TypedValue();
			if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize,
					value, true)) {
				res = TypedValue
						.complexToDimensionPixelSize(
								value.data,
								getResources().getDisplayMetrics());
				// Together with the next line this adds 130 dp. For example, at 2 pixels per dp a
				// 112-pixel action bar plus 260 pixels of offsets, taken from a 1920-pixel
				// portrait height, gives a limit of 1548.
				res = res + StringUtils.dpToPx(context, 54) + StringUtils.dpToPx(context, 32);
				res = res + StringUtils.dpToPx(context, 44);
			}
		} catch (Exception e) {
			// ignore exception here to safely continue
		}
		
		int bottomPlaceHolder = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? screenH : screenW;
		maxHeightWhenCollapsing = bottomPlaceHolder - res;
	}
	
	public void enableCollapsing() {
		if (collapsingEnabled == false) {
			collapsingEnabled = true;
			requestLayout();
		}
	}
	
	public void disableCollapsing() {
		if (collapsingEnabled) {
			collapsingEnabled = false;
			requestLayout();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A limit of 0 or less turns collapsing off. The one-argument constructor leaves the limit
		// at 0 until setMaxHeightWhenCollapsing is called.
		if (maxHeightWhenCollapsing > 0 && collapsingEnabled) {
			// Content must exceed the limit by more than the quote_code_deviation margin before it
			// is cut, so content only slightly taller than the limit keeps its full height.
			if (maxHeightWhenCollapsing + getResources().getDimensionPixelOffset(R.dimen.quote_code_deviation) < getMeasuredHeight()) {
				collapsed = true;
				setMeasuredDimension(getMeasuredWidth(), maxHeightWhenCollapsing);
			} else {
				collapsed = false;
			}
		} else
			collapsed = false;
		
		// Called on every measure pass, even when the collapsed state hasn't changed.
		if (collapsingListener != null)
			collapsingListener.onCollapsingChanged(collapsed);
	}
	
	/**
	 * Doesn't request a layout; the new limit applies from the next measure pass.
	 */
	public void setMaxHeightWhenCollapsing(int maxHeightWhenCollapsing) {
		this.maxHeightWhenCollapsing = maxHeightWhenCollapsing;
	}
	
	public void setOnCollapsingListener(OnCollapsingListener collapsingListener) {
		this.collapsingListener = collapsingListener;
	}
}
