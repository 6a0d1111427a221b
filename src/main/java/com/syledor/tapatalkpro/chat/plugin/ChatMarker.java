/*
 * Marker annotation with no elements, kept at runtime and usable on methods and types.
 */
package com.syledor.tapatalkpro.chat.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD,ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ChatMarker {

}
