package com.syledor.tapatalkpro.bean;

import com.syledor.tapatalkpro.forum.sso.SsoStatus;
import com.syledor.tools.json.JsonConfigReader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A forum account of the Tapatalk ID as the account list sends it: forum id, forum user id and
 * name, post count, whether the account uses the Tapatalk ID email, its join status, whether it is
 * hidden on the profile, and the subforums it follows.
 */
public class ForumAccountBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int fid;
    public String uid;
    public String username;
    public String displayName;
    public int postCount;
    public int use_au_email;
    public SsoStatus.ErrorStatus status;
    public boolean hide;
    public ArrayList<Subforum> mSubscribeSubfora = new ArrayList<>();

    /**
     * Null gives null. An unknown status code leaves status null.
     */
    public static ForumAccountBean getDataByJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        JsonConfigReader reader = new JsonConfigReader(object);
        ForumAccountBean bean = new ForumAccountBean();
        bean.fid = reader.getInt("fid", 0);
        bean.uid = reader.getString("uid", "");
        bean.username = reader.getString("username", "");
        bean.displayName = reader.getString("display_name", bean.username);
        bean.postCount = reader.getInt("post_count", 0);
        bean.use_au_email = reader.getInt("use_au_email", 0);
        int statusCode = reader.getInt("status", 0);
        for (SsoStatus.ErrorStatus errorStatus : SsoStatus.ErrorStatus.values()) {
            if (errorStatus.value() == statusCode) {
                bean.status = errorStatus;
            }
        }
        bean.hide = reader.getBoolean("hide", false);
        JSONArray subforums = reader.getJSONArray("subforums", JsonConfigReader.defaultArray);
        if (subforums != null) {
            for (int i = 0; i < subforums.length(); i++) {
                Subforum subforum = Subforum.getSubForum(subforums.optJSONObject(i));
                if (subforum != null) {
                    bean.mSubscribeSubfora.add(subforum);
                }
            }
        }
        return bean;
    }
}
