/*
 * Builds a POST request whose body is a given string with a given media type, falling back to XML
 * text in UTF-8 when no media type is passed. The base class supplies the builder used in
 * buildRequest. buildRequestBody creates the body from the stored content each time it is called.
 */
package com.syledor.tools.net.net.okhttp;

import com.zhy.http.okhttp.request.OkHttpRequest;
import com.zhy.http.okhttp.utils.Exceptions;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class XmlPostRequest extends OkHttpRequest {
    private static MediaType defaultMediaType = MediaType.parse("text/xml; charset=utf-8");
    private String content;
    private MediaType mediaType;

    public XmlPostRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, String content, MediaType mediaType) {
        super(url, tag, params, headers);
        this.content = content;
        this.mediaType = mediaType;

        // Content is checked after the super call, so the base constructor has already run when
        // content is null.
        if (this.content == null) {
            Exceptions.illegalArgument("the content can not be null !");
        }

        if (this.mediaType == null) {
            this.mediaType = defaultMediaType;
        }
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return builder.post(requestBody).build();
    }

    @Override
    protected RequestBody buildRequestBody() {
        return RequestBody.create(mediaType, content);
    }
}
