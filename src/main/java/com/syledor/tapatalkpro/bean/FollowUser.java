package com.syledor.tapatalkpro.bean;

/**
 * A row of table FOLLOW_USER: a followed or blocked user as kept by FollowUserDao. Besides the
 * UserBean fields it holds whose list the row belongs to (myForumUid, myForumUserName: 0 and ""
 * for the Tapatalk list), the relation (1 followed, 2 blocked) and the type (3 Tapatalk, 4 forum).
 */
public class FollowUser extends UserBean {
    private static final long serialVersionUID = 1L;

    private Integer myForumUid;
    private String  myForumUserName;
    private Integer relation;
    private Integer type;

    public Integer getMyForumUid() {
        return myForumUid;
    }

    public void setMyForumUid(Integer myForumUid) {
        this.myForumUid = myForumUid;
    }

    public String getMyForumUserName() {
        return myForumUserName;
    }

    public void setMyForumUserName(String myForumUserName) {
        this.myForumUserName = myForumUserName;
    }

    public Integer getRelation() {
        return relation;
    }

    public void setRelation(Integer relation) {
        this.relation = relation;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
