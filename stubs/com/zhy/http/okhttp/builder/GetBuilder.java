// A stand-in for the okhttputils library's GetBuilder.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.GetRequest;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public class GetBuilder extends OkHttpRequestBuilder implements HasParamsable {

    @Override
    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public GetBuilder headers(Map headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public GetBuilder addHeader(String key, String val) {
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return this;
    }

    @Override
    public GetBuilder params(Map params) {
        this.params = params;
        return this;
    }

    @Override
    public GetBuilder addParams(String key, String val) {
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    /**
     * Params are appended to the url as an encoded query.
     */
    @Override
    public RequestCall build() {
        String fullUrl = url;
        if (params != null && !params.isEmpty() && url != null) {
            okhttp3.HttpUrl httpUrl = okhttp3.HttpUrl.parse(url);
            // A url HttpUrl cannot parse, such as a relative one, is sent without its params;
            // okhttputils appends them with android.net.Uri instead.
            if (httpUrl != null) {
                okhttp3.HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    urlBuilder.addQueryParameter(param.getKey(), param.getValue());
                }
                fullUrl = urlBuilder.build().toString();
            }
        }
        // Params reach GetRequest as null, unlike okhttputils.
        return new GetRequest(fullUrl, tag, null, headers).build();
    }
}
