// A stand-in for the Firebase JobDispatcher's JobService (the library is not served here). A job
// reaches the service as an intent whose extras are the job's extras; the stand-in runs
// onStartJob with them on the main thread, as the library does.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /** Starts the job; true when work goes on after returning. */
    public abstract boolean onStartJob(JobParameters job);

    /** Stops the job; true when it should run again. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean more = onStartJob(new JobParameters(intent == null ? null : intent.getExtras()));
        if (!more) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
