/*
 * Each trigger override wraps its callback call in a Runnable and hands it to run, which asks
 * scopeOf which scope applies. run then either posts the Runnable to the shared main-thread
 * Handler or runs it at once on the calling thread.
 */
package com.syledor.tapatalkpro.chat.plugin;

import android.os.Handler;
import android.os.Looper;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.ProgressCallback;
import org.jdeferred.android.AndroidExecutionScope;
import org.jdeferred.android.AndroidExecutionScopeable;
import org.jdeferred.impl.DeferredObject;

/**
 * A deferred whose callbacks run in an execution scope: UI callbacks on the main thread, the
 * others on the thread that settles the deferred. A callback that names its own scope
 * (AndroidExecutionScopeable) uses that one.
 */
public class ScopedDeferredObject<D, F, P> extends DeferredObject<D, F, P> {

    /**
     * One handler on the main looper serves every instance, and posted callbacks run only after
     * the trigger method has returned.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final AndroidExecutionScope scope;

    public ScopedDeferredObject(AndroidExecutionScope scope) {
        this.scope = scope;
    }

    /**
     * A non-null scope from the callback wins; otherwise the constructor's scope is used, and that
     * may be null.
     */
    private AndroidExecutionScope scopeOf(Object callback) {
        if (callback instanceof AndroidExecutionScopeable) {
            AndroidExecutionScope own = ((AndroidExecutionScopeable) callback).getExecutionScope();
            if (own != null) {
                return own;
            }
        }
        return scope;
    }

    private void run(Object callback, Runnable runnable) {
        // Only a UI scope off the main thread is posted. On the main thread a UI callback runs
        // inline, and BACKGROUND or null scopes also run on the calling thread.
        if (scopeOf(callback) == AndroidExecutionScope.UI && Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    protected void triggerDone(final DoneCallback<D> callback, final D resolved) {
        // The captured value is fixed when triggered, so a posted call sees that value even if it
        // runs later.
        run(callback, new Runnable() {
            @Override
            public void run() {
                callback.onDone(resolved);
            }
        });
    }

    @Override
    protected void triggerFail(final FailCallback<F> callback, final F rejected) {
        run(callback, new Runnable() {
            @Override
            public void run() {
                callback.onFail(rejected);
            }
        });
    }

    @Override
    protected void triggerProgress(final ProgressCallback<P> callback, final P progress) {
        run(callback, new Runnable() {
            @Override
            public void run() {
                callback.onProgress(progress);
            }
        });
    }

    @Override
    protected void triggerAlways(final AlwaysCallback<D, F> callback, final State state, final D resolve, final F reject) {
        run(callback, new Runnable() {
            @Override
            public void run() {
                callback.onAlways(state, resolve, reject);
            }
        });
    }
}
