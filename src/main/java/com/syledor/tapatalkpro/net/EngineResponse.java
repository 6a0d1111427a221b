/*
 * Holds the outcome of one forum engine call: the method name, a success flag, a typed payload,
 * error text, the HTTP status, a result reason and a result URL. Fields are filled through
 * setters. getResponse filters the payload so that a plain call returns it only when it is a
 * HashMap. toString gives a one-line summary, and a fixed serialVersionUID keeps serialized forms
 * stable.
 */
package com.syledor.tapatalkpro.net;

import android.content.Context;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.Serializable;
import java.util.HashMap;

public class EngineResponse<K> implements Serializable {
    private static final long serialVersionUID = -1972269737458159575L;
    private String method = null;
    private boolean success = false;
    private K response = null;
    private String errorMessage = null;
    private int responseHttpStatusCode;
    /**
     * Stays -1 until it is set.
     */
    private int resultReason = -1;
    private String resultUrl;

    /**
     * The text depends on what is known: an empty string without a context, a network error naming
     * the method when there is no forum, and otherwise a message naming both the method and the
     * forum.
     */
    public static String defaultErrorMsg(Context context, String methodName, TapatalkForum tapatalkForum, Exception exception) {

        if (context == null) {
            return "";
        }
        if (tapatalkForum == null) {
            return context.getString(R.string.network_error_param, methodName);
        }

        return context
                .getString(R.string.engine_response_exception_msg,
                        methodName, tapatalkForum.getName());
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getMethod() {
        return method;
    }

    public K getResponse() {
        return getResponse(false);
    }

    /**
     * Without forceReturn, a payload that is not a HashMap, such as a list or a string, comes back
     * as null. Pass true to get the payload as stored.
     */
    public K getResponse(boolean forceReturn) {
        if (!forceReturn) {
            if (response instanceof HashMap<?, ?>) {
                return response;
            } else {
                return null;
            }
        }
        return response;
    }

    public int getResponseHttpStatusCode() {
        return responseHttpStatusCode;
    }

    public int getResultReason() {
        return resultReason;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setErrorMessage(String errorMsg) {
        this.errorMessage = errorMsg;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setResponse(K response) {
        this.response = response;
    }

    public void setResponseHttpStatusCode(int responseHttpStatusCode) {
        this.responseHttpStatusCode = responseHttpStatusCode;
    }

    public void setResultReason(int resultReason) {
        this.resultReason = resultReason;
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        // For example, method "get_message" with success false and no error text gives
        // "get_message : Error=(null)". An empty method name drops the prefix.
        String s = "";
        if (!StringUtils.isEmpty(method)) {
            s = s + method + " : ";
        }
        if (isSuccess()) {
            K response = this.response;
            if (response == null) {
                s = s + "Response=(null)";
            } else {
                s = s + this.response.toString();
            }
        } else {
            if (StringUtils.isEmpty(this.errorMessage)) {
                s = s + "Error=(null)";
            } else {
                s = s + "Error=" + errorMessage;
            }
        }
        return s;
    }
}
