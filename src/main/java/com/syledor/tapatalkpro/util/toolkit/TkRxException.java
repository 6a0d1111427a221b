/*
 * Builds an error from a plain message, from a message with a code and an exception, or from an
 * EngineResponse, and exposes each piece through getters and setters. No message is passed to
 * Throwable, so getMessage() stays null and the text is read through getMsg().
 */
package com.syledor.tapatalkpro.util.toolkit;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.ValueConverter;

import java.util.HashMap;

public class TkRxException extends Throwable {

    /**
     * -1 means no code was set. It is kept by the message-only constructor and by a null response.
     */
    private int mErrorCode = -1;

    private Exception mException;
    private String mMsg;
    private String methodName;
    private String mResultUrl;

    public TkRxException(String msg) {
        this.mMsg = msg;
    }

    public TkRxException(String msg, int mErrorCode, Exception e) {
        this.mMsg = msg;
        this.mErrorCode = mErrorCode;
        this.mException = e;
    }

    public TkRxException(EngineResponse response) {
        if (response == null) {
            return;
        }
        methodName = response.getMethod();
        if (response.getResultReason() == 4098) {
            mErrorCode = 4098;
        }
        mMsg = response.getErrorMessage();
        if (StringUtils.isEmpty(mMsg) && response.getResponse() != null) {
            // Falls back to the "result_text" entry when the error message is empty. The response
            // body must be a HashMap here, or the cast throws ClassCastException.
            mMsg = ValueConverter.toText(((HashMap) response.getResponse()).get("result_text"), "");
        }
        // The result reason always becomes the final code, so a reason of 7 gives 7, whatever the
        // 4098 check above set.
        setErrorCode(response.getResultReason());
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public Exception getException() {
        return mException;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getResultUrl() {
        return mResultUrl;
    }

    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    public void setException(Exception exception) {
        this.mException = exception;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setMsg(String msg) {
        this.mMsg = msg;
    }

    public void setResultUrl(String resultUrl) {
        this.mResultUrl = resultUrl;
    }
}
