// A stand-in for the okhttputils library's OtherRequest: PUT, DELETE, HEAD or PATCH.
package com.zhy.http.okhttp.request;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Without content, PUT, PATCH and DELETE send an empty body.
 */
public class OtherRequest extends OkHttpRequest {
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private final String method;
    private final String content;

    public OtherRequest(String method, String content, String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        super(url, tag, params, headers);
        this.method = method;
        this.content = content;
    }

    @Override
    protected RequestBody buildRequestBody() {
        // PUT and PATCH without content get an empty body here; okhttputils throws
        // IllegalArgumentException for a method that needs one.
        if ("HEAD".equals(method) || ("DELETE".equals(method) && content == null)) {
            return null;
        }
        return RequestBody.create(MEDIA_TYPE_PLAIN, content == null ? "" : content);
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        if ("HEAD".equals(method)) {
            return builder.head().build();
        }
        if ("DELETE".equals(method)) {
            return requestBody == null ? builder.delete().build() : builder.delete(requestBody).build();
        }
        return builder.method(method, requestBody).build();
    }
}
