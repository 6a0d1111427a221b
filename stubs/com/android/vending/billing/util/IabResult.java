// A stand-in for the Play in-app billing helper's IabResult: the response code of a billing
// request and its message.
package com.android.vending.billing.util;

/**
 * Outcome of a billing request; 0 is success.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }
}
