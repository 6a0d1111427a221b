/*
 * Plain bean for one FORUM_ACCOUNT row: ForumAccountDao builds it through the full constructor
 * when reading a cursor, reads it through the getters when binding a statement, and writes the new
 * row id into forumId after an insert.
 */
package com.syledor.tapatalkpro.cache;

import java.io.Serializable;

/**
 * Entity mapped to table "FORUM_ACCOUNT": the user's account on one forum and its place in the list.
 */
public class ForumAccount implements Serializable {

    /**
     * Fixed so that a serialized instance stays readable as long as the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A primitive because it backs the NOT NULL primary key column; the DAO binds it without a
     * null check, and a bean made with the empty constructor holds 0.
     */
    private int forumId;
    /**
     * The remaining fields are boxed so each can be null, which the DAO writes as SQL NULL and
     * reads back as null.
     */
    private Integer userId;
    private String userName;
    private String displayName;
    private String rawPassword;
    private String password;
    private Integer postCount;
    private Integer useEmail;
    /**
     * Stored as 1 or 0; any non-zero column value reads back as true.
     */
    private Boolean hide;
    private Integer ssoStatus;
    private Long listOrder;

    public ForumAccount() {
    }

    /**
     * Arguments follow column order 0 to 10, the order in which ForumAccountDao.readEntity passes
     * cursor values.
     */
    public ForumAccount(int forumId, Integer userId, String userName, String displayName, String rawPassword, String password, Integer postCount, Integer useEmail, Boolean hide, Integer ssoStatus, Long listOrder) {
        this.forumId = forumId;
        this.userId = userId;
        this.userName = userName;
        this.displayName = displayName;
        this.rawPassword = rawPassword;
        this.password = password;
        this.postCount = postCount;
        this.useEmail = useEmail;
        this.hide = hide;
        this.ssoStatus = ssoStatus;
        this.listOrder = listOrder;
    }

    public int getForumId() {
        return forumId;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getRawPassword() {
        return rawPassword;
    }

    public void setRawPassword(String rawPassword) {
        this.rawPassword = rawPassword;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getPostCount() {
        return postCount;
    }

    public void setPostCount(Integer postCount) {
        this.postCount = postCount;
    }

    public Integer getUseEmail() {
        return useEmail;
    }

    public void setUseEmail(Integer useEmail) {
        this.useEmail = useEmail;
    }

    public Boolean getHide() {
        return hide;
    }

    public void setHide(Boolean hide) {
        this.hide = hide;
    }

    public Integer getSsoStatus() {
        return ssoStatus;
    }

    public void setSsoStatus(Integer ssoStatus) {
        this.ssoStatus = ssoStatus;
    }

    public Long getListOrder() {
        return listOrder;
    }

    public void setListOrder(Long listOrder) {
        this.listOrder = listOrder;
    }

}
