// Stand-in for com.google.android.gms.common.api.Status (Google Play services).
package com.google.android.gms.common.api;

/** The status code of a Play services call. */
public class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == CommonStatusCodes.SUCCESS;
    }
}
