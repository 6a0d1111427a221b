package com.brandongogetap.stickyheaders.g;

/**
 * Empty interface with no members; implementing it adds no methods.
 */
public interface a_2 {}
