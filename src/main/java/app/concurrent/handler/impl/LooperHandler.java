package app.concurrent.handler.impl;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler bound to the given Looper; posted work runs on that Looper's thread.
 */
public class LooperHandler extends Handler {

    public LooperHandler(Looper looper) {
        super(looper);
    }
}
