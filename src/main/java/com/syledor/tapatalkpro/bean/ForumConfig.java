package com.syledor.tapatalkpro.bean;

import android.content.Context;

import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.json.ValueConverter;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A forum's get_config answer (from the forum's plugin as an XML-RPC map, or from the directory as
 * JSON), kept as text values and read through a MapConfigReader.
 */
public class ForumConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private int forumId;
    private HashMap<String, String> values = new HashMap<>();

    /**
     * data is a HashMap (XML-RPC, strings as byte[]) or a JSONObject; anything else gives null.
     */
    public static ForumConfig parse(Context context, int forumId, Object data) {
        ForumConfig config = new ForumConfig();
        config.forumId = forumId;
        if (data instanceof HashMap) {
            for (Object entry : ((HashMap<?, ?>) data).entrySet()) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
                config.values.put(String.valueOf(e.getKey()), text(e.getValue()));
            }
        } else if (data instanceof JSONObject) {
            JSONObject json = (JSONObject) data;
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                config.values.put(key, text(json.opt(key)));
            }
        } else {
            return null;
        }
        return config;
    }

    /**
     * A value as the reader's text; a boolean becomes "1" or "0", which the reader reads back
     * either way ("false" would read as the reader's default).
     */
    private static String text(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return ValueConverter.toText(value, "");
    }

    public int getForumId() {
        return forumId;
    }

    public MapConfigReader getReader() {
        return new MapConfigReader(values);
    }

    public String getVersion() {
        return getReader().getString("version", "");
    }

    public int getApiLevel() {
        return getReader().getInt("api_level", 0);
    }

    /**
     * Copies the config values the forum keeps (version, API level, conversations, private
     * messages, push and avatar limits) onto the forum.
     */
    public void copyPropertyToForum(TapatalkForum forum) {
        if (forum == null) {
            return;
        }
        MapConfigReader reader = getReader();
        forum.setVersion(getVersion());
        forum.setApiLevel(getApiLevel());
        forum.setSupportConve(reader.getBoolean("conversation", false));
        forum.setPMEnable(!reader.hasKey("disable_pm") || !reader.getBoolean("disable_pm", false));
        forum.setPush(reader.getBoolean("alert", false) || reader.hasKey("push_type"));
        forum.setAvatarLimits(reader.getInt("max_avatar_width", 0), reader.getInt("max_avatar_height", 0),
                reader.getInt("max_avatar_size", 0));
    }
}
