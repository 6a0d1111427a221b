package com.syledor.tapatalkpro.bean;

import com.syledor.tools.json.JsonConfigReader;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One feed switch entry of the user info: the forum ("fid"), the subforum for subforum switches
 * ("sub_fid", empty for a whole forum) and every other key of the entry as an on/off switch.
 * Entries are equal when forum and subforum are the same.
 */
public class FeedSettingSwitchBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fid = "";
    private String subFid = "";
    private HashMap<String, Boolean> switches = new HashMap<>();

    /**
     * Null, or an entry without a forum id, gives null.
     */
    public static FeedSettingSwitchBean getFeedSwitchs(JSONObject object) {
        if (object == null) {
            return null;
        }
        JsonConfigReader reader = new JsonConfigReader(object);
        FeedSettingSwitchBean bean = new FeedSettingSwitchBean();
        bean.fid = reader.getString("fid", "");
        if (bean.fid.length() == 0) {
            return null;
        }
        bean.subFid = reader.getString("sub_fid", "");
        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("fid") && !key.equals("sub_fid")) {
                bean.switches.put(key, reader.getBoolean(key, true));
            }
        }
        return bean;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FeedSettingSwitchBean)) {
            return false;
        }
        FeedSettingSwitchBean other = (FeedSettingSwitchBean) o;
        return fid.equals(other.fid) && subFid.equals(other.subFid);
    }

    @Override
    public int hashCode() {
        return fid.hashCode() * 31 + subFid.hashCode();
    }
}
