package com.syledor.tapatalkpro.cache;

import android.content.Context;

/**
 * Key-value object cache over CacheManager's files: each key gets a file in its own directory
 * under the app's cache directory, holding the value with the time it was written.
 */
public class CacheManager2 {

    private static CacheManager2 instance;

    private final String dir;

    /** A cached value with its write time and lifetime. */
    private static class Entry extends BaseCacheObject {
        private static final long serialVersionUID = 1L;
        Object value;
    }

    private CacheManager2(Context context) {
        this.dir = CacheManager.getCachePath(context) + "/objects";
    }

    public static synchronized CacheManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager2(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stores the value under key. saveForTime is how long it stays good, in ms; -1 keeps it until
     * it is replaced or removed.
     */
    public void put(String key, Object value, long saveForTime) {
        Entry entry = new Entry();
        entry.value = value;
        entry.writeTime = System.currentTimeMillis();
        entry.saveForTime = saveForTime;
        CacheManager.writeObject(pathOf(key), entry);
    }

    public void write(String key, Object value, long saveForTime) {
        put(key, value, saveForTime);
    }

    /** The value stored under key, or null when there is none or it expired. */
    public Object get(String key) {
        Object object = CacheManager.readObject(pathOf(key));
        if (object instanceof Entry && !((Entry) object).isExpired()) {
            return ((Entry) object).value;
        }
        return null;
    }

    public Object read(String key) {
        return get(key);
    }

    public void remove(String key) {
        CacheManager.deleteCache(pathOf(key));
    }

    private String pathOf(String key) {
        return dir + "/" + String.valueOf(key).replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
