/*
 * Empty marker type that feed card classes can implement.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

public interface FeedCardMarker {
}
