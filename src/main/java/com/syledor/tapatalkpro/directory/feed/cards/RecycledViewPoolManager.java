/*
 * Holds one shared pair of RecyclerView view pools, reached through getInstance. The primary pool
 * gets fixed per-type limits from configureDefaultPools and is handed out as it is. getPool
 * returns the secondary pool after setting its limits for a type family. clearPools empties both
 * pools.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import androidx.recyclerview.widget.RecyclerView;

public class RecycledViewPoolManager {
    /**
     * poolType starts at 0, so a first getPool(0) skips configuration and returns the pool with
     * its default limits.
     */
    private int poolType;
    private RecyclerView.RecycledViewPool primaryPool = new RecyclerView.RecycledViewPool();
    private RecyclerView.RecycledViewPool secondaryPool = new RecyclerView.RecycledViewPool();

    // Reconfigures the secondary pool with view types tagged by the given type
    public RecyclerView.RecycledViewPool getPool(int type) {
        // A new type empties the secondary pool and sets limits under keys hashed from a base
        // number plus the type, so each type gets its own keys. Asking for the same type again
        // returns the pool untouched.
        if (poolType != type) {
            secondaryPool.clear();
            secondaryPool.setMaxRecycledViews(("16777479-tag" + type).hashCode(), 2);
            secondaryPool.setMaxRecycledViews(("16777475-tag" + type).hashCode(), 2);
            secondaryPool.setMaxRecycledViews(("16777217-tag" + type).hashCode(), 5);
            secondaryPool.setMaxRecycledViews(("16777218-tag" + type).hashCode(), 5);
            secondaryPool.setMaxRecycledViews(("16777221-tag" + type).hashCode(), 5);
            secondaryPool.setMaxRecycledViews(("16777222-tag" + type).hashCode(), 5);
            secondaryPool.setMaxRecycledViews(("16777223-tag" + type).hashCode(), 5);
            secondaryPool.setMaxRecycledViews(("16777220-tag" + type).hashCode(), 10);
            poolType = type;
        }
        return secondaryPool;
    }


    public static RecycledViewPoolManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void clearPools() {
        if (null != primaryPool) {
            primaryPool.clear();
        }
        if (null != secondaryPool) {
            secondaryPool.clear();
        }
    }

    public void configureDefaultPools() {
        primaryPool.setMaxRecycledViews(16777479, 2);
        primaryPool.setMaxRecycledViews(16777475, 2);
        primaryPool.setMaxRecycledViews(16777217, 5);
        primaryPool.setMaxRecycledViews(16777218, 5);
        primaryPool.setMaxRecycledViews(16777221, 5);
        primaryPool.setMaxRecycledViews(16777222, 5);
        primaryPool.setMaxRecycledViews(16777223, 5);
        primaryPool.setMaxRecycledViews(16777219, 5);
        primaryPool.setMaxRecycledViews(16781314, 5);
        primaryPool.setMaxRecycledViews(16777220, 10);
    }

    public RecyclerView.RecycledViewPool getPrimaryPool() {
        return primaryPool;
    }

    /**
     * The single instance is created when getInstance first touches this nested class.
     */
    static class InstanceHolder {
        static final RecycledViewPoolManager INSTANCE = new RecycledViewPoolManager();
    }
}
