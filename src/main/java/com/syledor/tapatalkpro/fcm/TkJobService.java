/*
 * Runs a job by copying each job extra into a new Intent as a string and passing it to
 * PushIntentHandler on the calling thread. Returning false from both callbacks reports that no
 * work is still running and none needs a retry.
 */
package com.syledor.tapatalkpro.fcm;

import android.content.Intent;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.syledor.tapatalkpro.push.PushIntentHandler;

public class TkJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Intent intent = new Intent();
        for(String key : jobParameters.getExtras().keySet()){
            intent.putExtra(key,jobParameters.getExtras().getString(key));
        }
        new PushIntentHandler().handleIntent(this,intent);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
