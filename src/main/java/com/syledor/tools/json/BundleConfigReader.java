/*
 * Reads typed settings from an Android Bundle, taken directly or from an Intent's extras, behind
 * the ValueConverter.ConfigReader interface. Each typed getter first checks that a bundle exists
 * and holds the key, then passes the raw value to ValueConverter. It returns the caller's default
 * when the key is absent, the conversion fails or anything throws.
 */
package com.syledor.tools.json;

import android.content.Intent;
import android.os.Bundle;

public class BundleConfigReader implements ValueConverter.ConfigReader
{
    public static final Integer defaultInt = 0;
    public static final Boolean defaultBoolean = false;
    
    /**
     * Stays null when the Intent is null or carries no extras. Every getter then returns its
     * default, and hasKey returns false.
     */
    private Bundle bundle = null;
    
    public BundleConfigReader(Intent intent)
    {
        if(intent != null)
            this.bundle = intent.getExtras();
        else
            bundle = null;
    }
    public BundleConfigReader(Bundle data) {
        this.bundle = data;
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
            if(bundle == null || ! bundle.containsKey(key))
                return defaultValue;
            return ValueConverter.toBoolean(bundle.get(key), defaultValue);
        } catch (Exception e) {
            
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
            if(bundle == null || ! bundle.containsKey(key))
                return defaultValue;
            return ValueConverter.toInteger(bundle.get(key), defaultValue);
        } catch (Exception e) {
            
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
            if(bundle == null || ! bundle.containsKey(key))
                return defaultValue;
            return ValueConverter.toText(bundle.get(key), defaultValue);
        } catch (Exception e) {
        }
        return defaultValue;
    }
    @Override
    public Object getObject(String key) {
        if(bundle != null && bundle.containsKey(key))
            return bundle.get(key);
        return null;
    }
    @Override
    public boolean hasKey(String key) {
        if(bundle == null)
            return false;
        return bundle.containsKey(key);
    }
}
