package com.ralberia.chatsdk.network.events;

/**
 * An event told about every kind of change, with the id of the entity that changed.
 */
public abstract class TypedEvent extends Event {

    public TypedEvent(String tag, String entityId) {
        super(tag, entityId);
    }

    public abstract void onEvent(Type type, String entityId);
}
