package com.syledor.tapatalkpro.util;

import android.content.Context;

import com.syledor.tapatalkpro.cache.CacheManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the first page of a notification tab on disk, so the tab shows it at once on the next
 * start while the fresh page loads.
 */
public class NotificationCache {

    /** Receives the cached page (null when there is none). */
    public interface CacheCallback {
        void onCacheLoaded(List notificationDatas);
    }

    private final Context context;

    public NotificationCache(Context context) {
        this.context = context;
    }

    /** Hands the page stored under the key to the callback. */
    public void load(String key, CacheCallback callback) {
        Object cached = CacheManager2.getInstance(context).get(key);
        callback.onCacheLoaded(cached instanceof List ? (List) cached : null);
    }

    /** Stores a copy of the page under the key until it is replaced or removed. */
    public void save(String key, List<Object> notificationDatas) {
        CacheManager2.getInstance(context).put(key, new ArrayList<>(notificationDatas), -1);
    }
}
