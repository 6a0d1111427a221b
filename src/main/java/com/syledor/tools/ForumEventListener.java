package com.syledor.tools;

import com.syledor.tapatalkpro.bean.EventMessage;

/**
 * A page of a forum's home that reacts to the app's events and to its host: a refresh asked from
 * the menu, a tap on the selected tab (back to the top), and the end of a refresh. A page without
 * one of these actions keeps the default, which does nothing.
 */
public interface ForumEventListener {

    void onEvent(EventMessage event);

    default void refresh() {
    }

    default void scrollToTop() {
    }

    default void stopRefreshing() {
    }
}
