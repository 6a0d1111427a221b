package com.ralberia.chatsdk.dao;

import com.ralberia.chatsdk.dao.entities.Entity;

/**
 * A connection from one user (the owner) to another, kept by the other user's entity id. Type 2
 * marks a blocked user.
 */
public class BUserConnection extends Entity {

    private Long id;
    private String entityID;
    private Integer type;
    private Long OwnerId;

    private transient DaoSession daoSession;

    public BUserConnection() {
    }

    public BUserConnection(Long id) {
        this.id = id;
    }

    public BUserConnection(Long id, String entityID, Integer type, Long OwnerId) {
        this.id = id;
        this.entityID = entityID;
        this.type = type;
        this.OwnerId = OwnerId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getEntityID() {
        return entityID;
    }

    @Override
    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getOwnerId() {
        return OwnerId;
    }

    public void setOwnerId(Long OwnerId) {
        this.OwnerId = OwnerId;
    }
}
