/*
 * Empty interface; implementing it requires no methods at all.
 */
package com.syledor.tapatalkpro.api;

public interface BaseCallback {
}
