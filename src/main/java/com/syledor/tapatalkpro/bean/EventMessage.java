package com.syledor.tapatalkpro.bean;

import java.util.HashMap;

import com.syledor.tools.json.MapConfigReader;

/**
 * Message posted on the EventBus (ForumUtils.postEvent) and received by every onEvent(EventMessage)
 * subscriber. The event name says what happened; the values ride in one map, which getParams,
 * getData and getDataMap all return, so a value put through one is read through any other.
 */
public class EventMessage {

    private String eventName;
    private HashMap<String, Object> params = new HashMap<>();

    public EventMessage(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    /** Same as getEventName. */
    public String getAction() {
        return eventName;
    }

    /** Same as getEventName. */
    public String getName() {
        return eventName;
    }

    /** Same as getEventName. */
    public String getEventKey() {
        return eventName;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    /** Same map as getParams. */
    public HashMap<String, Object> getData() {
        return params;
    }

    /** Same map as getParams. */
    public HashMap<String, Object> getDataMap() {
        return params;
    }

    /**
     * Replaces the whole map; a null map is kept as an empty one so the getters never return null.
     */
    public void setParams(HashMap<String, Object> params) {
        this.params = params != null ? params : new HashMap<String, Object>();
    }

    /** The raw value, or null when the key is missing. */
    public Object getObject(String key) {
        return params.get(key);
    }

    /** Same as getObject. */
    public Object getValue(String key) {
        return params.get(key);
    }

    /** Same as getObject. */
    public Object getParam(String key) {
        return params.get(key);
    }

    /** Same as getObject. */
    public Object getExtra(String key) {
        return params.get(key);
    }

    /**
     * The value as an Integer, read through MapConfigReader: a number or numeric string converts,
     * anything missing or unreadable gives 0.
     */
    public Integer getInt(String key) {
        return new MapConfigReader(params).getInt(key);
    }

    /** Same as getInt. */
    public Integer getInteger(String key) {
        return getInt(key);
    }

    /** Same as getInt. */
    public Integer getIntValue(String key) {
        return getInt(key);
    }

    /** The value as text (toString of a non-String value), or "" when the key is missing. */
    public String getString(String key) {
        return new MapConfigReader(params).getString(key);
    }

    /** The value as a Boolean, or false when the key is missing or unreadable. */
    public Boolean getBooleanValue(String key) {
        return new MapConfigReader(params).getBoolean(key);
    }
}
