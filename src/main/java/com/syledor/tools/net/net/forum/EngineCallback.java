/*
 * Contract for receiving engine responses, with done and cancelled flags that senders check before
 * delivery.
 */
package com.syledor.tools.net.net.forum;

import com.syledor.tapatalkpro.net.EngineResponse;

public interface EngineCallback<K>
{
    void onResponse(EngineResponse<K> response);

    void setDone(boolean done);

    boolean isCancelled();

    boolean isDone();
}
