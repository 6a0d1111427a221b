// A stand-in for the okhttputils library's Exceptions helper.
package com.zhy.http.okhttp.utils;

public class Exceptions {

    public static void illegalArgument(String msg, Object... params) {
        throw new IllegalArgumentException(String.format(msg, params));
    }
}
