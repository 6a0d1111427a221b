/*
 * Lets one grid report scrolling to several listeners. The first setOnScrollListener call installs
 * a single ScrollListenerProxy as the grid's real listener. Every call, that first one included,
 * then hands its listener to the proxy's addScrollListener instead of replacing the earlier ones.
 */
package com.syledor.tapatalkpro.ui.HideableToolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.syledor.tapatalkpro.view.HeaderGridView;

public class MultiScrollHeaderGridView extends HeaderGridView {
	private ScrollListenerProxy scrollProxy;

	public MultiScrollHeaderGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		if (scrollProxy == null) {
			scrollProxy = new ScrollListenerProxy();
			super.setOnScrollListener(scrollProxy);
		}
		scrollProxy.addScrollListener(l);
	}

}
