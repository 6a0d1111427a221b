package com.ralberia.chatsdk.dao;

/**
 * A sign-in account of a chat user: the login type and its token, owned by the user with the row
 * id in user.
 */
public class BUserAccount {

    private Long id;
    private String token;
    private Integer type;
    private Long user;

    private transient DaoSession daoSession;

    public BUserAccount() {
    }

    public BUserAccount(Long id, String token, Integer type, Long user) {
        this.id = id;
        this.token = token;
        this.type = type;
        this.user = user;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getUser() {
        return user;
    }

    public void setUser(Long user) {
        this.user = user;
    }
}
