// Stand-in for com.facebook.FacebookCallback (Facebook SDK).
package com.facebook;

/** The outcome of a Facebook operation. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
