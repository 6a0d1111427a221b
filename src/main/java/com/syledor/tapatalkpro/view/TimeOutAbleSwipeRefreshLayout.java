/*
 * A SwipeRefreshLayout that can switch its refreshing indicator off by itself after a timeout.
 * enableTimeOut must be called first to create the Timer. From then on, each setRefreshing(true)
 * schedules a TimeoutTask on the timer thread, which posts to a main-looper handler that calls
 * setRefreshing(false). Both helpers hold the layout through weak references, so a pending timeout
 * does not keep it reachable.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class TimeOutAbleSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Defaults to 10 seconds; a value set through setRefreshingTimeOut applies only to timeouts
     * scheduled after it.
     */
    private long timeOutMillis = 10000;
    private Timer timer;
    private boolean timeOutEnabled;
    private TimeoutTask timeoutTask;

    public TimeOutAbleSwipeRefreshLayout(Context context) {
        super(context);
    }

    public TimeOutAbleSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableTimeOut() {
        timeOutEnabled = true;
        if(timer == null) {
            timer = new Timer();
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // Every call cancels the pending task, so each refresh=true call gets its own timeout.
        if(timeoutTask != null) timeoutTask.cancel();
        timeoutTask = null;
        // Nothing is scheduled while timeouts are disabled, which includes any time before
        // enableTimeOut.
        if(refreshing && timeOutEnabled && timer != null) {
            timeoutTask = new TimeoutTask(this);
            timer.schedule(timeoutTask, timeOutMillis);
        }
    }

    public void setRefreshingTimeOut(long timeOut) {
        this.timeOutMillis = timeOut;
    }

    private static class TimeoutTask extends TimerTask {
        private WeakReference<TimeOutAbleSwipeRefreshLayout> layoutRef;

        public TimeoutTask(TimeOutAbleSwipeRefreshLayout layout) {
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void run() {
            if(layoutRef != null && layoutRef.get() != null) {
                new RefreshHandler(Looper.getMainLooper(), layoutRef.get()).sendEmptyMessage(0);
            }
        }
    }

    private static class RefreshHandler extends Handler {
        private WeakReference<TimeOutAbleSwipeRefreshLayout> layoutRef;
        RefreshHandler(Looper mainLooper, TimeOutAbleSwipeRefreshLayout layout) {
            super(mainLooper);
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if(layoutRef != null && layoutRef.get() != null) {
                    // setRefreshing(false) cancels the stored task, which has already run, and
                    // schedules nothing new, so the cycle ends here.
                    if(msg.what == 0) layoutRef.get().setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
