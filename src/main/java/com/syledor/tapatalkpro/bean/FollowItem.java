package com.syledor.tapatalkpro.bean;

/**
 * One row of a follow list: type 0 is a section title (data is its text), type 1 a user (data is
 * a UserBean). tapaFlag is 1 when the user has a Tapatalk profile.
 */
public class FollowItem {
    private int    type;
    private Object data;
    private int    tapaFlag;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getTapaFlag() {
        return tapaFlag;
    }

    public void setTapaFlag(int tapaFlag) {
        this.tapaFlag = tapaFlag;
    }
}
