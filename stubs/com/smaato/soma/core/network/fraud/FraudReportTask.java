// A stand-in for the Smaato SDK's FraudReportTask: sends a fraud report about an ad. No report
// server is reached; the report is written to the log.
package com.smaato.soma.core.network.fraud;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

public class FraudReportTask extends AsyncTask<HashMap, Void, Void> {

    private final String sessionId;

    public FraudReportTask(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    protected Void doInBackground(HashMap... reports) {
        for (HashMap report : reports) {
            Log.i("SOMA", "fraud report for session " + sessionId + ": " + report);
        }
        return null;
    }
}
