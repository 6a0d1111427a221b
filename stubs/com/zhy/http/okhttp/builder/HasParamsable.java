// A stand-in for the okhttputils library's HasParamsable: builders that take form params.
package com.zhy.http.okhttp.builder;

import java.util.Map;

public interface HasParamsable {

    OkHttpRequestBuilder params(Map params);

    OkHttpRequestBuilder addParams(String key, String val);
}
