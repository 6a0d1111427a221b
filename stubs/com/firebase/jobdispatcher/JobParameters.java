// A stand-in for the Firebase JobDispatcher's JobParameters (the library is not served here):
// the extras a job was scheduled with.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class JobParameters {

    private final Bundle extras;

    public JobParameters(Bundle extras) {
        this.extras = extras == null ? new Bundle() : extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
