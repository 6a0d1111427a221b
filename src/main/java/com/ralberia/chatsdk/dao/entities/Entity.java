package com.ralberia.chatsdk.dao.entities;

import java.io.Serializable;

/**
 * Base of every stored chat object. The local row id is the greenDAO key; the entity id is the id
 * the chat server knows the object by (null for objects the server does not know).
 */
public abstract class Entity implements Serializable {

    public abstract Long getId();

    public String getEntityID() {
        return null;
    }

    public void setEntityID(String entityID) {
    }

    /** True when both are stored objects of the same class with the same row id. */
    public boolean equalsEntity(Entity other) {
        return other != null && other.getClass() == getClass()
                && getId() != null && getId().equals(other.getId());
    }
}
