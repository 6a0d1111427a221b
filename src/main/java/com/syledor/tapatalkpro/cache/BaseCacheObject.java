package com.syledor.tapatalkpro.cache;

import java.io.Serializable;

/**
 * An object kept in a cache file by CacheManager, with the time it was written and how long it
 * stays good.
 */
public class BaseCacheObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /** When the object was written, in ms. */
    public long writeTime;

    /** How long after writeTime the object stays good, in ms; below 0 it never expires. */
    public long saveForTime = -1;

    public boolean isExpired() {
        return saveForTime >= 0 && System.currentTimeMillis() > writeTime + saveForTime;
    }
}
