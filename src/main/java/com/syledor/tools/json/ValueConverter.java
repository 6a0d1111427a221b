/*
 * Static conversions from loosely typed values, such as JSON, Bundle or map entries, to Integer,
 * String and Boolean. Each returns the given default for null or unconvertible input instead of
 * throwing. The ConfigReader interface that the config readers implement on top of these
 * conversions is declared here too.
 */
package com.syledor.tools.json;

import com.syledor.tapatalkpro.util.StringUtils;

/**
 * This object provides tools to convert and variables
 * 
 */
public class ValueConverter {
    public static final Integer defaultInt = 0;
    public static final Boolean defaultBoolean = false;

    /**
     * Checks Integer first, then any other Number truncated by intValue (3.9 gives 3), then
     * Boolean as 1 or 0. Last it parses text from a String or byte array with Integer.valueOf.
     * Text such as "3.5" or "abc" fails to parse and yields defaultValue, as does any other type.
     */
    public static Integer toInteger(Object o, Integer defaultValue) {
        if (o == null) {
            return defaultValue;
        }
        String str = "";
        try {
            if (o instanceof Integer) {
                return (Integer) o;
            }
            if (o instanceof Number) {
                return ((Number) o).intValue();
            }
            if (o instanceof Boolean) {
                return ((Boolean) o) ? 1 : 0;
            }
            if (o instanceof byte[]) {
                str = StringUtils.fromBytes((byte[]) o, "");
            } else if (o instanceof String) {
                str = (String) o;
            }
            if (!StringUtils.isEmpty(str)) {
                return Integer.valueOf(str);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static Integer toInteger(Object o) {
        return toInteger(o, defaultInt);
    }

    /**
     * Strings come back unchanged, byte and object arrays are joined by StringUtils, and anything
     * else uses toString.
     */
    public static String toText(Object o, String defaultValue) {
        if (o == null)
            return defaultValue;
        try {
            if (o instanceof String)
                return (String) o;
            if (o instanceof byte[])
                return StringUtils.fromBytes((byte[]) o, defaultValue);
            if (o instanceof Object[])
                return StringUtils.fromArray((Object[]) o, defaultValue);
            return o.toString();
        } catch (Exception exception) {
        }
        return defaultValue;
    }

    public static Boolean toBoolean(Object o) {
        return toBoolean(o, defaultBoolean);
    }

    /*
     * Convert a value to boolean type
     * 
     * @param o
     *            Prepare convert value
     * @param defaultValue
     *            Default value or return value
     * @return true for a true bool, a positive number or a "true" string,
     *         false for a non-positive number, otherwise defaultValue
     */
    public static Boolean toBoolean(Object o, Boolean defaultValue) {
        // "TRUE" matches ignoring case, while "0" or "-2" parse to false. Text "false" is neither
        // "true" nor a number, so Integer.valueOf throws and defaultValue comes back.
        if (o == null)
            return defaultValue;
        String str = "";
        try {
            if (o instanceof Boolean)
                return (Boolean) o;
            if (o instanceof Integer) {
                int res = (Integer) o;
                if (res <= 0)
                    return false;
                return true;
            }
            
            if (o instanceof byte[]) {
                str = StringUtils.fromBytes((byte[]) o, "");
            } else if (o instanceof String) {
                str = (String) o;
            }
            if (!StringUtils.isEmpty(str)) {
                if (str.equalsIgnoreCase("true"))
                    return true;
                Integer res = Integer.valueOf(str);
                if (res <= 0) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Common read interface for the Bundle, JSON and map readers. In those classes the
     * one-argument getters fall back to 0, false and the empty string.
     */
    public interface ConfigReader {

        Boolean getBoolean(String key);

        Boolean getBoolean(String key, Boolean defaultValue);

        Integer getInt(String key, Integer defaultValue);

        String getString(String key, String defaultValue);

        Object getObject(String key);

        boolean hasKey(String key);
        
        public String getString(String key);
        public Integer getInt(String key);
    }
}
