/*
 * Mutable holder for a single integer count.
 */
package com.syledor.tapatalkpro.activity.forum.subforum;

public class SubforumCount {
    public int count;
}
