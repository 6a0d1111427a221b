/*
 * An empty generic interface with type parameter T and no methods.
 */
package com.syledor.tapatalkpro.api;

public interface ForumTask<T> {
}
