/*
 * Reads typed settings from a raw HashMap through the ValueConverter.ConfigReader interface. Each
 * getter returns the default when the map is null, lacks the key or maps the key to null.
 * Otherwise it converts the value with ValueConverter, and any exception also falls back to the
 * default. The static getValue helper works on whatever map it is given, not on the instance's
 * map.
 */
package com.syledor.tools.json;

import java.util.HashMap;

/**
 * To solve the simple configuration to read information
 * Can to a hashtable to read data configuration
 * 
 */
public class MapConfigReader implements ValueConverter.ConfigReader {

    public static final Integer defaultInt = 0;
    public static final Boolean defaultBoolean = false;
    
    /**
     * Holds the caller's map by reference, so changes the caller makes to it later show up in
     * reads.
     */
    private HashMap values = null;
    
    public MapConfigReader(HashMap data) {
        this.values = data;
    }
    
    /**
     * Returns null both for a missing key and when the lookup throws, for example when data is
     * null.
     */
    public static Object getValue(HashMap data, String key) {
        Object res = null;
        try {
            res = data.get(key);
        } catch (Exception e) {
            res = null;
        }
        return res;
    }
    
    /*
     * Returns the default value when the key is missing or cannot be read.
     *  
     * @see com.syledor.tools.json.ValueConverter.ConfigReader#getBoolean(java.lang.String)
     */
    @Override
    public Boolean getBoolean(String key) {
        return getBoolean(key, defaultBoolean);
    }
    @Override
    public Boolean getBoolean(String key, Boolean defaultValue) {
        try {
            if(values == null)
                return defaultValue;
            if(! values.containsKey(key))
                return defaultValue;
            Object res = values.get(key);
            if(res == null)
                return defaultValue;
            return ValueConverter.toBoolean(res, defaultValue);
        } catch (Exception exception) {
            
        }
        return defaultValue;
    }
    @Override
    public Integer getInt(String key) {
        return getInt(key, defaultInt);
    }
    @Override
    public Integer getInt(String key, Integer defaultValue) {
        try {
            if(values == null)
                return defaultValue;
            if(! values.containsKey(key))
                return defaultValue;
            Object res = values.get(key);
            if(res == null)
                return defaultValue;
            return ValueConverter.toInteger(res, defaultValue);
        } catch (Exception exception) {
            
        }
        return defaultValue;
    }
    @Override
    public String getString(String key) {
        return getString(key, "");
    }
    @Override
    public String getString(String key, String defaultValue) {
        try {
            if(values == null)
                return defaultValue;
            if(! values.containsKey(key))
                return defaultValue;
            // No separate null check is needed here, because toText returns defaultValue for a
            // null value.
            return ValueConverter.toText(values.get(key), defaultValue);
        } catch (Exception e) {
            
        }
        return defaultValue;
    }
    @Override
    public Object getObject(String key) {
        // Returns null both for a missing key and for a key mapped to null; hasKey tells the two
        // apart.
        if(values != null && values.containsKey(key))
            return values.get(key);
        return null;
    }
    @Override
    public boolean hasKey(String key) {
        if(values == null)
            return false;
        return values.containsKey(key);
    }
}
