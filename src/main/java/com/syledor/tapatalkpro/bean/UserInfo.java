/*
 * Holds a forum user's avatar URL, id, name and numeric auid, with the strings starting empty and
 * the auid at zero. Custom serialization hooks write the four fields as objects in a fixed order
 * and read them back in that same order, wrapping any stream or cast failure in a
 * RuntimeException. The initUserInfo overloads set several fields in one call, and the
 * three-argument form leaves the auid as it was.
 */
package com.syledor.tapatalkpro.bean;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class UserInfo extends BaseInfo implements Serializable {

    private String userAvatarUrl = "";
    private String userid = "";
    private String username = "";
    private int userAuid = 0;

    /**
     * Reads must mirror writeObject's order: avatar URL, id, name, then the auid as a boxed
     * Integer. Swapping two reads would put values into the wrong fields or fail the cast.
     */
    private void readObject(ObjectInputStream in) {
        try {
            userAvatarUrl = (String) in.readObject();
            userid = (String) in.readObject();
            username = (String) in.readObject();
            userAuid = (Integer) in.readObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void writeObject(ObjectOutputStream out) {
        try {
            out.writeObject(userAvatarUrl);
            out.writeObject(userid);
            out.writeObject(username);
            // The int is autoboxed to an Integer here, which is why readObject casts the fourth
            // object to Integer before unboxing it.
            out.writeObject(userAuid);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int getUserAuid() {
        return userAuid;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The auid is left untouched, so it keeps its previous value or the default 0.
     */
    public void initUserInfo(String author_name, String author_id, String author_avatar) {
        setUsername(author_name);
        setUserid(author_id);
        setUserAvatarUrl(author_avatar);
    }

    public void initUserInfo(String author_name, String author_id, String author_avatar, int author_auid) {
        setUsername(author_name);
        setUserid(author_id);
        setUserAvatarUrl(author_avatar);
        setUserAuid(author_auid);
    }

    public void setUserAuid(int userAuid) {
        this.userAuid = userAuid;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
