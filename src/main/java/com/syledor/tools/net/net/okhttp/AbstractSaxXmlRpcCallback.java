/*
 * Turns an XML-RPC HTTP response into an XmlRpcResult by SAX parsing, after first recording login
 * state and cookies from the response headers. parseNetworkResponse reads the login flag and
 * copies each Set-Cookie name and value into the ForumStatus cookie map. It then streams the body
 * through XmlRpcResponseHandler and fills the result from the handler's results or its error
 * fields. The login flag is read and written only under this object's monitor, so isLogin can be
 * called from another thread. Every call fills and returns the same result instance, so fields a
 * later call doesn't set keep their earlier values.
 */
package com.syledor.tools.net.net.okhttp;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.parser.XmlRpcResponseHandler;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.xmlrpc.XmlRpcResult;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Response;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public abstract class AbstractSaxXmlRpcCallback extends Callback {
    /**
     * Rewritten from the response headers on every parse, and touched only inside
     * synchronized(this).
     */
    private boolean login;
    private String method;
    private ForumStatus forumStatus;
    private XmlRpcResult result = new XmlRpcResult();

    public AbstractSaxXmlRpcCallback(String method, Object[] args, ForumStatus forumStatus) {
        this.method = method;
        this.forumStatus = forumStatus;
    }

    public ForumStatus getForumStatus() {
        return forumStatus;
    }

    public void setLogin(boolean isLogin) {
        synchronized (this) {
            login = isLogin;
        }
    }

    @Override
    public void onError(Call call, Exception e) {

    }

    public boolean isLogin() {
        synchronized (this) {
            return login;
        }
    }

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {

        Headers responseHeaders = response.headers();
        boolean isLogin = false;
        // Three header spellings are checked in order, and a later non-empty one overrides an
        // earlier one. Boolean.valueOf gives true only for "true" in any case, so "yes" yields
        // false. When none of the headers is present, the flag is reset to false.
        if (!StringUtils.isEmpty(responseHeaders.get("Mobiquo_is_login"))) {
            isLogin = Boolean.valueOf(responseHeaders.get("Mobiquo_is_login"));
        }
        if (!StringUtils.isEmpty(responseHeaders.get("mobiquologin"))) {
            isLogin = Boolean.valueOf(responseHeaders.get("mobiquologin"));
        }
        if (!StringUtils.isEmpty(responseHeaders.get("Mobiquo-is-login"))) {
            isLogin = Boolean.valueOf(responseHeaders.get("Mobiquo-is-login"));
        }
        setLogin(isLogin);

        Headers headers = response.headers();
        // Walks the headers by index because Headers.get returns only the last value, and a
        // response can carry several Set-Cookie headers.
        for (int i = 0, size = headers.size(); i < size; i++) {
            if ("Set-Cookie".equalsIgnoreCase(headers.name(i))) {
                String Set_Cookie_header = headers.value(i);
                if (Set_Cookie_header != null) {
                    // Only the leading name=value pair is stored; the attributes after it are
                    // ignored, and the value may itself contain '='.
                    String[] cookies = Set_Cookie_header.split(";");
                    // For "sid=x=y; Path=/" this gives name "sid" and value "x=y". A part with no
                    // '=' gives one element and is not stored.
                    String[] nv = cookies[0].split("=", 2);
                    // Without a ForumStatus, cookies are split but not stored. HashMap.put
                    // overwrites an existing entry with the same name.
                    if (forumStatus != null) {
                        HashMap<String, String> cookiesMap = forumStatus.getCookies();
                        if (nv.length == 2)
                            cookiesMap.put(nv[0].trim(), nv[1].trim());
                    }
                }
            }
        }

        SAXParserFactory spf = SAXParserFactory.newInstance();
        // external entities in server responses are not resolved
        try {
            // setFeature throws for a feature the factory does not recognize. The empty catch lets
            // parser creation go ahead in that case.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
        }
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        XmlRpcResponseHandler mHandler = new XmlRpcResponseHandler(forumStatus);
        xr.setContentHandler(mHandler);
        // The body is consumed as a stream rather than as one string. A parse error throws out of
        // this method before the result is filled or the body is closed.
        xr.parse(new InputSource(response.body().byteStream()));
        result.responseHttpStatusCode = response.code();
        // A non-empty results list decides success. When it is empty, the handler's error message,
        // code and URL are copied instead.
        if (mHandler.results.size() > 0) {
            result.resultObject = mHandler.results;
            result.headers = responseHeaders;
            result.isSuccess = true;
        } else {
            result.errorMsg = mHandler.errorMsg;
            result.errorCode = mHandler.errorCode;
            result.resultUrl = mHandler.resultUrl;
            result.headers = responseHeaders;
            result.isSuccess = false;
        }
        // Close failures are ignored, so they cannot discard a result that has already been
        // parsed.
        try {
            response.body().close();
        } catch (Exception e) {
        }
        try {
            // Applies only to get_config and get_forum. A Content-Type part containing "html",
            // such as "text/html; charset=utf-8", sets errorCode 4098 and leaves isSuccess as set
            // above. A missing Content-Type makes get return null, split then throws, and the
            // catch leaves the result unchanged.
            String strings[] = responseHeaders.get("Content-Type").split(";");
            if ("get_config".equals(method) || "get_forum".equals(method)) {
                for (int i = 0; i < strings.length; i++) {
                    if (strings[i].toLowerCase().contains("html")) {
                        result.errorCode = 4098;
                        break;
                    }

                }
            }
        } catch (Exception e) {

        }
        return result;
    }

}
