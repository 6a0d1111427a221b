package com.syledor.tapatalkpro.inbox;

/**
 * What the rows and the header of the inbox list ask of the inbox screen.
 */
interface InboxListener {

    /** The row was tapped: it is opened and no longer unread. */
    void onUnreadChanged(int position);

    /** The row was long-pressed: it may be deleted, hidden or muted. */
    void onItemHidden(int position);

    /** Asks to mark every item read. */
    void onRefreshRequested();
}
