package com.syledor.tools.net.xmlrpc;

import okhttp3.Headers;

/**
 * What one XML-RPC HTTP reply gave: the decoded value (or the page text when the reply was not
 * XML), the reply headers and status, and the error fields when the call failed.
 */
public class XmlRpcResult<T> {
    public T resultObject;
    public Headers headers;
    public boolean isSuccess;
    public String errorMsg;
    public int errorCode;
    public String resultUrl;
    public int responseHttpStatusCode;
}
