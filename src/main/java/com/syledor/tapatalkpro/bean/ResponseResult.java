package com.syledor.tapatalkpro.bean;

/**
 * The outcome of a request handed on to a screen: whether it succeeded, the forum's message, and
 * the data it brought.
 */
public class ResponseResult {
    private boolean success;
    private String message = "";
    private Object data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
