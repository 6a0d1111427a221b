/*
 * Image view that is always square: it keeps the width the parent measured, uses it for both
 * measured sides, and also sets it as the maximum width and height.
 */
package com.syledor.tapatalkpro.photo_selector.View;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquaredImageView extends AppCompatImageView {

	public SquaredImageView(Context context) {
		
		super(context);
		
	}

	public SquaredImageView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// For example, a 120-pixel measured width gives 120 by 120, whatever height the spec asked
		// for.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
		setMaxWidth(getMeasuredWidth());
		setMaxHeight(getMeasuredWidth());
		
	}

}
