package com.ralberia.chatsdk.network.events;

import chat.sdk.network.interfaces.ChatEventHandler;

/**
 * Keeps the registered events by tag and tells them about changes the network observers see.
 */
public abstract class AbstractEventManager implements ChatEventHandler {

    /** Registers event, replacing any event with the same tag. */
    public abstract void addEvent(Event event);

    /** Removes and disposes the event with that tag; true if there was one. */
    public abstract boolean removeEvent(String tag);
}
