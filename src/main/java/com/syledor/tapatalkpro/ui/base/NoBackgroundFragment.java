package com.syledor.tapatalkpro.ui.base;

import android.content.Context;

/**
 * The empty override stops the theme background set in onActivityCreated.
 */
public class NoBackgroundFragment extends BaseFragment{
	// keeps the view's own background
	@Override
	public void applyThemeBackground(Context context) {
	}
}
