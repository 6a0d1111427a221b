/*
 * Reads typed settings from an org.json JSONObject through the ValueConverter.ConfigReader
 * interface, and adds getters for longs, nested objects and arrays. Each getter treats a null
 * object, a missing key or an explicit JSON null (isNull reports all of these) as absent and
 * returns the default. Otherwise it passes opt's raw value to ValueConverter or to an optX call.
 * Exceptions are swallowed into the default. setJson replaces the source object, so later reads
 * see the new data.
 */
package com.syledor.tools.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * To solve the simple configuration to read information
 * Can to a json object read data configuration
 * 
 */
public class JsonConfigReader implements ValueConverter.ConfigReader {

    public static final Integer defaultInt = 0;
    public static final Boolean defaultBoolean = false;
    public static final JSONObject defaultObject = null;
    public static final JSONArray defaultArray = null;
    
    private JSONObject json = null;
    
    public  JsonConfigReader(JSONObject data) {
        this.json = data;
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
            if(json == null)
                return defaultValue;
            if(json.isNull(key))
                return defaultValue;
            return ValueConverter.toBoolean(json.opt(key), defaultValue);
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
            if(json == null)
                return defaultValue;
            if(json.isNull(key))
                return defaultValue;
            return ValueConverter.toInteger(json.opt(key), defaultValue);
        } catch (Exception exception) {
        }
        return defaultValue;
    }
    
    /**
     * Reads through getInt first and consults optLong only when that result equals the default's
     * int value. For example, with default 0 and the string "5000000000", Integer.valueOf fails,
     * getInt returns 0, and optLong then parses the string to 5000000000. A null defaultValue
     * throws at intValue, is caught and comes back as null.
     */
    public Long getLong(String key,Long defaultValue){
        try {
            JSONObject json=this.json;
            if(json == null)
                return defaultValue;
            if(json.isNull(key))
                return defaultValue;
            Long result=Long.valueOf(getInt(key,defaultValue.intValue()));
            
            // values that do not fit into an int are read as long
            if(result.intValue()==defaultValue.intValue()){
                result=json.optLong(key,defaultValue);
            }
            return result;
        } catch(Exception e){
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
            if(json == null)
                return defaultValue;
            if(json.isNull(key))
                return defaultValue;
            return ValueConverter.toText(json.opt(key), defaultValue);
        } catch (Exception e) {
        }
        return defaultValue;
    }
    @Override
    public Object getObject(String key) {
        // Returns opt's raw value, so an explicit JSON null comes back as JSONObject.NULL rather
        // than Java null.
        if(json == null)
            return null;
        return json.opt(key);
    }
    @Override
    public boolean hasKey(String key) {
        // Uses has, so a key holding an explicit JSON null counts as present, even though the
        // typed getters return their defaults for it.
        if(json == null)
            return false;
        return json.has(key);
    }
    /**
     * Returns null when the key is absent, holds JSON null or holds anything other than a
     * JSONObject.
     */
    public JSONObject getJSONObject(String key) {
        JSONObject result = defaultObject;
        try {
            if(this.json == null || this.json.isNull(key))
                return result;
            JSONObject res = this.json.optJSONObject(key);
            if(res != null)
                return res;
        } catch (Exception e) {
            result = defaultObject;
        }
        return result;
    }
    
    public JSONArray getJSONArray(String key){
        return getJSONArray(key, defaultArray);
    }
    public JSONArray getJSONArray(String key, JSONArray defaultValue) {
        try {
            if(json == null)
                return defaultValue;
            if(json.isNull(key))
                return defaultValue;
            JSONArray new_json =  json.optJSONArray(key);
            if(new_json != null)
                return new_json;
        } catch (Exception e) {
        }
        return defaultValue;
    }
    
    public void setJson(JSONObject data)
    {
        json=data;
    }
}
