/*
 * Turns an XML-RPC HTTP response into an XmlRpcResult with a pull parser over the fully read body,
 * after recording login state and cookies from the headers. For get_config and get_forum, an HTML
 * Content-Type skips XML parsing and keeps the raw body text as the result with isSuccess false.
 * Every exception after the cookie step is caught, so the method returns the result filled as far
 * as it got. The login flag is read and written only under this object's monitor, and every call
 * returns the same result instance.
 */
package com.syledor.tools.net.net.okhttp;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.xmlrpc.XmlRpcParser;
import com.syledor.tools.net.xmlrpc.XmlRpcResult;
import com.zhy.http.okhttp.callback.Callback;

import java.io.StringReader;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Response;

import org.kxml2.io.KXmlParser;

public abstract class AbstractXmlRpcCallback extends Callback {
    private boolean login;
    private KXmlParser parser;
    private XmlRpcParser xmlRpcParser;
    private String method;
    private ForumStatus forumStatus;
    /**
     * Shared across calls, so fields a later call doesn't set keep their earlier values.
     */
    private XmlRpcResult result = new XmlRpcResult();
    /**
     * Kept only to be returned by getListener; the parsing here does not use it.
     */
    private OkHttpConfig listener;

    public AbstractXmlRpcCallback(String method, Object[] args, ForumStatus forumStatus, OkHttpConfig listener) {
        this.method = method;
        this.forumStatus = forumStatus;
        this.listener = listener;
    }
    public OkHttpConfig getListener() {
        return listener;
    }

    public void setLogin(boolean isLogin) {
        synchronized (this) {
            login = isLogin;
        }
    }

    public ForumStatus getForumStatus() {
        return forumStatus;
    }

    public boolean isLogin() {
        synchronized (this) {
            return login;
        }
    }

    @Override
    public void onError(Call call, Exception e) {

    }

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {

        Headers responseHeaders = response.headers();
        boolean isLogin = false;
        // Two header spellings are checked, and the second one, if non-empty, wins.
        // Boolean.valueOf yields true only for "true" in any case, and the flag falls back to
        // false when neither header is present.
        if (!StringUtils.isEmpty(responseHeaders.get("Mobiquo_is_login"))) {
            isLogin = Boolean.valueOf(responseHeaders.get("Mobiquo_is_login"));
        }
        if (!StringUtils.isEmpty(responseHeaders.get("mobiquologin"))) {
            isLogin = Boolean.valueOf(responseHeaders.get("mobiquologin"));
        }
        setLogin(isLogin);

        Headers headers = response.headers();
        // Walks the headers by index because Headers.get returns only the last value, and several
        // Set-Cookie headers may arrive.
        for (int i = 0, size = headers.size(); i < size; i++) {
            if ("Set-Cookie".equalsIgnoreCase(headers.name(i))) {
                String Set_Cookie_header = headers.value(i);
                if (Set_Cookie_header != null) {
                    // Only the leading name=value pair is stored; attributes after ';' are
                    // ignored, and a part with no '=' is skipped.
                    String[] nv = Set_Cookie_header.split(";")[0].split("=", 2);
                    if (forumStatus != null) {
                        HashMap<String, String> cookiesMap = forumStatus.getCookies();
                        if (nv.length == 2)
                            cookiesMap.put(nv[0].trim(), nv[1].trim());
                    }
                }
            }
        }

        boolean isHtml = false;
        try {
            String server = headers.get("Server");
            // Only these two methods look at Content-Type. For any other method isHtml stays false
            // and the body is always parsed as XML.
            if ("get_config".equals(method) || "get_forum".equals(method)) {
                String content_type = headers.get("Content-Type");

                if (!(StringUtils.isEmpty(content_type))) {

                    String strings[] = content_type.split(";");
                    for (int i = 0; i < strings.length; i++) {
                        // A part such as "text/html" sets errorCode 4098 and sends the body to the
                        // raw-text branch. A type such as "text/xml" leaves isHtml false.
                        if (strings[i].toLowerCase().contains("html")) {
                            result.errorCode = 4098;
                            isHtml = true;
                            break;
                        }

                    }
                }
            }
            // Recorded before the body is read, so the status survives even if reading or parsing
            // throws below.
            result.responseHttpStatusCode = response.code();

            // The whole body is read into a string first, so the HTML branch can keep it as the
            // result.
            String s = response.body().string();
            response.body().close();
            if (!isHtml) {
                parser = new KXmlParser();
                parser.setInput(new StringReader(s));

                xmlRpcParser = new XmlRpcParser(parser);
                // If parseResponse throws, the catch skips the remaining lines, so isSuccess and
                // headers keep whatever values they had before.
                result.resultObject = xmlRpcParser.parseResponse();
                xmlRpcParser = null;
                result.headers = responseHeaders;
                result.isSuccess = true;

            } else {
                if ((s != null && s.toLowerCase().contains("cloudflare"))
                        || (!StringUtils.isEmpty(server) && server.contains("cloudflare"))) {
                    result.errorCode = 4098;
                }
                result.isSuccess = false;
                // The HTML text itself becomes resultObject, so callers can inspect the page that
                // came back.
                result.resultObject = s;
                result.headers = responseHeaders;
            }


        } catch (Exception e) {
        }


        return result;
    }

}
