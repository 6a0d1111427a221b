// A stand-in for the Smaato SDK's SafeTask: runs a piece of work and keeps any exception from
// reaching the app.
package com.smaato.soma;

import android.util.Log;

/**
 * execute() runs process() at once and returns its result, or null when it throws.
 */
public abstract class SafeTask<T> {

    public abstract T process() throws Exception;

    public T execute() {
        try {
            return process();
        } catch (Exception e) {
            Log.w("SOMA", "task failed", e);
            return null;
        }
    }
}
