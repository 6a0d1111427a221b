package com.brandongogetap.stickyheaders.g;

/**
 * Marks an item of the adapter data as a header that sticks to the top of the list; it adds no
 * methods.
 */
public interface StickyHeader {}
