package com.syledor.tools.net.net.okhttp;

/**
 * Turns a decoded XML-RPC result into the object the engine's callback receives.
 */
public interface OkHttpConfig<T> {

    T parse(Object object);
}
