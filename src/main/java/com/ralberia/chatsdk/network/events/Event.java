package com.ralberia.chatsdk.network.events;

import com.ralberia.chatsdk.dao.BMessage;

/**
 * A listener registered with the event manager under a tag. With an entity id it only hears
 * about that thread or user; without one it hears about all. Once disposed it hears nothing more.
 */
public class Event {

    /** The kinds of change an event is told about. */
    public enum Type {
        MessageEvent, ThreadEvent, ThreadAddedEvent, UserDetailsEvent, FollwerEvent, BlockedChangedEvent,
        FriendsChangeEvent
    }

    private final String tag;
    private final String entityId;
    private volatile boolean disposed;

    public Event(String tag, String entityId) {
        this.tag = tag;
        this.entityId = entityId;
    }

    public String getTag() {
        return tag;
    }

    public String getEntityId() {
        return entityId;
    }

    public boolean isDisposed() {
        return disposed;
    }

    /** Stops this event from being told anything more. */
    public void dispose() {
        disposed = true;
    }

    /** Called with a new or changed message; returns true when the event consumed it. */
    public boolean onMessageReceived(BMessage message) {
        return false;
    }
}
