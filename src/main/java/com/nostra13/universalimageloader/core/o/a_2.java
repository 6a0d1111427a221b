/*
 * Declares an interface with no members.
 */
package com.nostra13.universalimageloader.core.o;

public interface a_2 {
}
