package com.syledor.tapatalkpro.ui.HideableToolbar;

import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the scroll events of one list on to every listener added, so several parts of a screen
 * can follow the same list.
 */
public class ScrollListenerProxy implements AbsListView.OnScrollListener {

    private final List<AbsListView.OnScrollListener> listeners = new ArrayList<>();

    public void addScrollListener(AbsListView.OnScrollListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (AbsListView.OnScrollListener listener : listeners) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (AbsListView.OnScrollListener listener : listeners) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
