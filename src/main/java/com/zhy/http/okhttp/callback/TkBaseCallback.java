package com.zhy.http.okhttp.callback;

/**
 * A callback whose parsed body gets a second step off the main thread: the HTTP utils run
 * asyncParseData on the worker thread and hand its result to onResponse.
 */
public abstract class TkBaseCallback extends Callback {

    public abstract Object asyncParseData(Object data);
}
