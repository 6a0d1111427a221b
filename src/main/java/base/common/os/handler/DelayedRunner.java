package base.common.os.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread after a delay.
 */
public class DelayedRunner {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void runDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
