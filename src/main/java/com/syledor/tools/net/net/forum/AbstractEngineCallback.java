/*
 * Base engine callback that stores the done flag set by callers and never reports itself as
 * cancelled; subclasses supply onResponse.
 */
package com.syledor.tools.net.net.forum;

public abstract class AbstractEngineCallback<T> implements EngineCallback<T>
{
    private boolean done;

    @Override
    public void setDone(boolean done)
    {
        this.done = done;
    }

    @Override
    public boolean isCancelled()
    {
        return false;
    }

    @Override
    public boolean isDone()
    {
        return done;
    }
}
