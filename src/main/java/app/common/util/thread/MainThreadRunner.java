package app.common.util.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler bound to the main looper, so a Runnable posted from any thread runs on the UI thread.
 */
public class MainThreadRunner extends Handler {

    public MainThreadRunner() {
        super(Looper.getMainLooper());
    }
}
