/*
 * Sends one XML-RPC method call to a forum's mobiquo endpoint over OkHttp and interprets the
 * reply. The constructor derives a normalized endpoint URL from the forum's plugin URL.
 * buildRequest serializes the method and parameters into an XML body, picks the cookie, auth and
 * user-agent headers, and stores the resulting request. execute or prepareAndExecute then choose a
 * response callback, apply timeouts and run the call through an HTTP utility cached per forum;
 * buildRequest has to run first, because executeRequest builds the call from the stored request.
 * The remaining helpers read result fields from a map-shaped reply and update the shared
 * ForumStatus from SSO and user-type response headers.
 */
package com.syledor.tools.net.net.forum;

import android.content.Context;

import com.syledor.tapatalkpro.api.CloudFlareLoginTask;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.membership.MembershipStatusUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.okhttp.ForumHttpUtilsCache;
import com.syledor.tools.net.net.okhttp.OkForumHttpUtils;
import com.syledor.tools.net.net.okhttp.OkHttpConfig;
import com.syledor.tools.net.net.okhttp.XmlPostRequest;
import com.syledor.tools.net.xmlrpc.XmlRpcResult;
import com.syledor.tools.net.xmlrpc.XmlRpcWriter;
import com.syledor.tools.net.xmlrpc.XmlWriter;
import com.syledor.tools.tracking.TapatalkTracker;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import androidx.core.app.AppHelpers;
import common.util.text.helper.StringHelper;
import okhttp3.Call;
import okhttp3.Headers;

public class XmlRpcForumCall {

    /**
     * Callback pair for the outcome of this call: either a parsed engine response, or the OkHttp
     * call and the error that ended it.
     */
    public static interface ResponseListener {
        void onResponse(EngineResponse engineResponse);

        void onFailure(Call call, Exception error);
    }


    String method;
    private Object[] params;
    Context context;
    ForumStatus forumStatus;
    /**
     * Normalized endpoint, set only by the constructor; it stays null when the forum or its plugin
     * URL is missing.
     */
    private String url;
    /**
     * Sent as the X-TT header, and only on login calls.
     */
    private String xttToken;
    XmlRpcResult lastResult = new XmlRpcResult<>();
    ResponseListener listener;
    EngineCallback responseListener;
    // request obj
    private XmlPostRequest request;
    private RequestCall call;
    Callback callback;
    // timeouts in seconds
    private int connectTimeout;
    private int readTimeout;
    private OkHttpConfig okParams;
    TapatalkEngine.CallMethod callMethod;
    /**
     * Set once checkUserType replaces the forum's user type; nothing in this class clears it.
     */
    private boolean userTypeChanged;
    /**
     * Read and written only under this object's monitor, so threads see the latest value.
     */
    private boolean running;
    private boolean loginRetried;
    private boolean forceLogin;


    /**
     * The sync flag only goes to the callback. How the call runs depends on callMethod: ASNC goes
     * to call.execute, and every other value goes to call.syncExecute.
     */
    private void executeRequest(TapatalkEngine.CallMethod callMethod, boolean sync) {
        this.callMethod = callMethod;
        // A get_forum call on a non-PBS forum gets the plain XmlRpcCallback; every other call gets
        // the transforming callback, which also receives the OkHttp config.
        if ("get_forum".equals(method) && forumStatus != null && !forumStatus.isPBS()) {
            callback = new XmlRpcCallback(this, method, params, forumStatus, sync);
        } else {
            callback = new TransformingXmlRpcCallback(this, method, params, forumStatus, okParams, sync);
        }

        // Builds from the request stored by buildRequest, so that method must have run first.
        call =request.build();

        // Timeouts are set on the built call, so they must be applied after build and before
        // execution.
        applyTimeouts(connectTimeout, readTimeout);

        // The HTTP utility for this forum is taken from the cache, or created there on first use.
        OkForumHttpUtils okForumHttpUtils = ForumHttpUtilsCache.getInstance().getOrCreate(context, forumStatus.tapatalkForum);

        if (TapatalkEngine.CallMethod.ASNC == this.callMethod) {
            call.execute(okForumHttpUtils, callback);
        } else {
            call.syncExecute(okForumHttpUtils, callback);
        }
    }

    /**
     * Falls back to an empty string when there is no reply or its result is not a HashMap;
     * otherwise it reads result_text with an empty-string fallback.
     */
    final String getResultText(XmlRpcResult lastResult) {
        if (lastResult == null || lastResult.resultObject == null) return "";
        if (!(lastResult.resultObject instanceof HashMap)) return "";
        MapConfigReader obj = new MapConfigReader((HashMap) lastResult.resultObject);
        return obj.getString("result_text", "");
    }

    /**
     * Same lookup as getResultText, but for result_url.
     */
    final String getResultUrl(XmlRpcResult lastResult) {
        if (lastResult == null || lastResult.resultObject == null) return "";
        if (!(lastResult.resultObject instanceof HashMap)) return "";
        MapConfigReader obj = new MapConfigReader((HashMap) lastResult.resultObject);
        return obj.getString("result_url", "");
    }

    /**
     * Also records method and params, which prepareAndExecute later reuses to rebuild the request.
     */
    XmlPostRequest buildRequest(String method, Object[] params) throws Exception {
        this.method = method;
        this.params = params;
        // The call is serialized in memory; the writer and ByteArrayOutputStream.toString both use
        // the platform default charset.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        OutputStreamWriter osw = new OutputStreamWriter(bo);
        XmlWriter xw = new XmlWriter(osw);
        new XmlRpcWriter(xw).writeCall(method, params);
        // Flush before reading the buffer, or characters still held by the writers would be
        // missing from the body.
        xw.flush();
        String reqStr = bo.toString();

        String urlString = url;
        HashMap<String, String> headers = new HashMap<>();
        // Only the header is added here; this method does not compress reqStr itself.
        if (forumStatus != null && forumStatus.isRequestZip()) {
            headers.put("Content-Encoding", "gzip");
        }
        headers.put("mobiquoid", "4");
        headers.put("Accept", "*/*");
        headers.put("Accept-Language", StringUtils.getAcceptLanguage(context));

        // Exceptions in the cookie and X-TT choice are swallowed, so a failure here leaves those
        // headers unset instead of aborting the build.
        try {
            // The forum's stored cookie goes on every method except login and authorize_user, and
            // on those two only when the forum has a login web view URL; otherwise a fixed
            // tapatalk cookie is sent. A null stored cookie means no Cookie header at all.
            if ((forumStatus != null && !"login".equals(method) && !method.equals("authorize_user"))
                    || (!StringUtils.isEmpty((CharSequence) (forumStatus.getLoginWebviewUrl()))
                    && ("login".equals(method) || method.equals("authorize_user")))) {
                String forumcookie = forumStatus.getCookie();
                if(forumcookie != null){
                    headers.put("Cookie", forumcookie);
                }

            } else {
                headers.put("Cookie", "tapatalk = 1");

            }
            if ("login".equals(method) && !StringUtils.isEmpty((CharSequence) xttToken)) {
                headers.put("X-TT", xttToken);
            }
        } catch (Exception e){}


        UserSession session = UserSession.getInstance();
        // TT-Id and TT-Token are sent only with a logged-in app session. Even then, they go only
        // to stage-2 forums, or to stage-1 forums that are logged in or are being asked for
        // prefetch_account.
        boolean sendTtAuthHeaders = session.isLoggedIn() && (forumStatus.isTtgStage2() || ((forumStatus.isTtgStage1() && (forumStatus.isLogin() || "prefetch_account".equals(method)))));
        if (sendTtAuthHeaders) {
            headers.put("TT-Id", String.valueOf(session.getAuId()));
            headers.put("TT-Token", String.valueOf(session.getToken()));
        }
        headers.put("TT-VERSION", String.valueOf(21500096));
        headers.put("TT-APP-ID", "4");
        // A non-zero user-agent mode always selects the first string. Otherwise the choice depends
        // on whether a forum is known and whether it is marked as an agent, and every choice gets
        // the app version appended.
        String userAgent = !ThemeSettings.getUserAgentMode(context).equals("0") ?
                "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 6 Build/MMB29K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.83 Mobile Safari/537.36 Tapatalk/"
                : forumStatus == null ?
                "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_1_3 like Mac OS X; fr-fr) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7E18 Safari/528.16"
                : forumStatus.isAgent() ?
                "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_1_3 like Mac OS X; fr-fr) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7E18 Safari/528.16 BYO-4/" :
                "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.86 Safari/537.36 BYO-4/";
        userAgent += StringUtils.getAppVersion(context);
        headers.put("User-Agent", userAgent);
        // Stored in the request field so executeRequest can build the call from it.
        request = new XmlPostRequest(urlString, "XMLRPCClient", null, headers, reqStr, null);
        return request;
    }


    /**
     * A null forum returns early and leaves url null.
     */
    XmlRpcForumCall(Context context, ForumStatus f, String xttToken, EngineCallback responseListener, OkHttpConfig okParams) {
        this.context = context;
        this.forumStatus = f;
        this.xttToken = xttToken;
        this.responseListener = responseListener;
        this.okParams = okParams;
        if (f == null) {
            return;
        }

        // build the mobiquo endpoint from the plugin url
        if (null != f.getPluginUrl()) {
            // Example with folder F: ext none and plugin URL P gives P/F/mobiquo. For other exts a
            // slash is added only when missing, so P or P/ with ext php both give P/F/mobiquo.php.
            if (f.tapatalkForum.getExt().equals("none")) {
                url = f.getPluginUrl() + "/" + f.tapatalkForum.getFolder() + "/mobiquo";
            } else {
                url = (f.getPluginUrl().endsWith("/") ? f.getPluginUrl() :
                        f.getPluginUrl() + "/") + f.tapatalkForum.getFolder() + "/mobiquo." + f.tapatalkForum.getExt();
            }
        }
        if (url == null) {
            return;
        }
        url = url.trim();

        URI u = URI.create(url);
        if (!u.isAbsolute()) {
            u = URI.create(StringHelper.newBuilder("http://").append(u.toString()).toString());
        }
        String urlStr;
        // The URL is rebuilt from scheme, host, explicit port and path only, so any query,
        // fragment or user info is dropped; getPort is -1 when no port is given. Example: https
        // with host h, port 8443, path /f and query x=1 comes back as https, h:8443 and /f with no
        // query.
        if (u.getPort() > 0) {
            // The scheme is chosen by string prefix: anything not starting with https becomes
            // http.
            if (u.toString().startsWith("https")) {
                urlStr = StringHelper.newBuilder("https://").append(u.getHost()).append(":").append(u.getPort()).append(u.getPath()).toString();
            } else {
                urlStr = StringHelper.newBuilder("http://").append(u.getHost()).append(":").append(u.getPort()).append(u.getPath()).toString();
            }
        } else {
            if (u.toString().startsWith("https")) {
                urlStr = StringHelper.newBuilder("https://").append(u.getHost()).append(u.getPath()).toString();
            } else {
                urlStr = StringHelper.newBuilder("http://").append(u.getHost()).append(u.getPath()).toString();
            }
        }

        url = urlStr;

        // Spaces left in the rebuilt URL are percent-encoded.
        String s = url.replaceAll(" ", "%20");

        url = s;
    }

    /**
     * Acts only for SSO-enabled forums whose reply has headers. The TT-User-Info header is parsed
     * as an ApiResponse, and nothing changes if it does not parse.
     */
    void handleSsoHeaders(XmlRpcResult xmlRpcResult) {

        if (null == xmlRpcResult)
            return;

        if (!forumStatus.isSsoStageEnable())
            return;

        Headers headers = xmlRpcResult.headers;

        if ((null == headers))
            return;

        String TTUserInfo = xmlRpcResult.headers.get("TT-User-Info");
        ApiResponse ssoApiResponse = ApiResponse.parse(TTUserInfo);
        if (ssoApiResponse == null) return;

        // An OK status marks the user as bound and not departed, then updates the forum account
        // from the response data, flagging whether this was a prefetch_account call.
        if (ssoApiResponse.isStatusOk()) {
            forumStatus.setTtgUserLeft(false);
            forumStatus.setTtgBindUser(true);
            JsonConfigReader reader = new JsonConfigReader(ssoApiResponse.getDataObject());
            CloudFlareLoginTask.updateForumAccount(context, reader, forumStatus, true, "prefetch_account".equals(method));

        } else {
            // Each flag is true only for its own code, so any other error code clears all three;
            // the bound flag is left as it was.
            forumStatus.setTtgUserLeft(ssoApiResponse.getCode() == 1313);
            forumStatus.setTtgUserInactive(ssoApiResponse.getCode() == 1319);
            forumStatus.setTtgUserBanned(ssoApiResponse.getCode() == 1322);
        }

    }

    /**
     * Logs the exception and sends a dev_forum_rpc_error event with the forum address, method,
     * reason, user and forum id. Any exception while tracking is swallowed, so the caller's error
     * handling continues.
     */
    void trackError(Exception e) {
        try {
            StringUtils.logException(e);
            HashMap m = new HashMap<>();
            m.put("address", forumStatus.getUrl());
            m.put("method", method);
            m.put("fail_reason", e.toString());
            m.put("au_id", UserSession.getInstance().getAuId());
            m.put("user_name", UserSession.getInstance().getUsername());
            m.put("fid", forumStatus.getForumId());
            TapatalkTracker.getInstance().sendMap("dev_forum_rpc_error", m);
        } catch (Exception ex) {

        }
    }

    /**
     * Arguments are seconds, and zero selects defaults of 60 s to connect and 90 s to read and
     * write. Example: setTimeouts(15, 30) gives 15000 ms to connect and 30000 ms to read and
     * write.
     */
    private void applyTimeouts(int connectTimeout, int readTimeout) {
        if (connectTimeout == 0)
            call.connTimeOut(1000 * 60);
        else
            call.connTimeOut(1000 * connectTimeout);

        if (readTimeout == 0) {
            call.writeTimeOut(90000L);
            call.readTimeOut(90000L);
        } else {
            call.writeTimeOut(1000 * readTimeout);
            call.readTimeOut(1000 * readTimeout);
        }
    }

    /**
     * Returns false unless the result is a HashMap. A map reply to prefetch_account counts as
     * valid whatever it holds; any other method is judged by its result field.
     */
    boolean isResultValid(XmlRpcResult xmlRpcResult) {
        if (xmlRpcResult == null || xmlRpcResult.resultObject == null)
            return false;

        if (!(xmlRpcResult.resultObject instanceof HashMap))
            return false;

        if ("prefetch_account".equals(method))
            return true;

        MapConfigReader ret = new MapConfigReader((HashMap) xmlRpcResult.resultObject);

        return StringHelper.readBoolean(true, ret, "result");
    }

    /**
     * Reads result_reason with -1 as the fallback, and also returns -1 when there is no reply or
     * the reply is not a HashMap.
     */
    final int getResultReason(XmlRpcResult lastResult) {
        if (lastResult == null || lastResult.resultObject == null) return -1;
        if (!(lastResult.resultObject instanceof HashMap)) return -1;
        MapConfigReader obj = new MapConfigReader((HashMap) lastResult.resultObject);
        return AppHelpers.toIntOrMinusOne(obj.getInt("result_reason", -1));
    }

    /**
     * An ArrayList result counts as success even when empty, a HashMap is judged by its result
     * field, and any other type fails.
     */
    final boolean isSuccessResult(XmlRpcResult lastResult) {
        if (lastResult == null || lastResult.resultObject == null) return false;
        if (lastResult.resultObject instanceof ArrayList<?>) {
            return true;
        }
        if (lastResult.resultObject instanceof HashMap) {
            MapConfigReader obj = new MapConfigReader((HashMap) lastResult.resultObject);
            return StringHelper.readBoolean(true, obj, "result");
        }
        return false;
    }

    /**
     * Runs only for logged-in, SSO-enabled forums whose reply carries a non-empty User-Type
     * header.
     */
    final void checkUserType(XmlRpcResult xmlRpcResult) {
        if (xmlRpcResult == null)
            return;

        if (!(forumStatus.isSsoStageEnable() &&
                forumStatus.isLogin()))
            return;

        Headers headers = xmlRpcResult.headers;

        if ((null == headers))
            return;

        String userType = xmlRpcResult.headers.get("User-Type");
        if (StringUtils.isEmpty((CharSequence) (userType)))
            return;
        // The type is replaced only when the current one is a known membership status and the
        // header's type is not. Both are compared in lower case with Locale.US.
        if (!(MembershipStatusUtils.statuses.contains(forumStatus.getUserType().toLowerCase(Locale.US)) && !MembershipStatusUtils.statuses.contains(userType.toLowerCase(Locale.US))))
            return;

        forumStatus.setUserType(userType);
        userTypeChanged = true;
    }

    /**
     * Values are seconds and take effect on the next execution; zero keeps the defaults.
     */
    public void setTimeouts(int connnection, int read) {
        connectTimeout = connnection;
        readTimeout = read;
    }

    /**
     * Sends the request stored by buildRequest, and tells the callback this is not a sync run.
     */
    public void execute(TapatalkEngine.CallMethod callMethod) {
        executeRequest(callMethod, false);
    }

    void setListener(ResponseListener responseListener) {
        this.listener = responseListener;
    }

    public void setRunning(boolean isRunning) {
        synchronized (this) {
            running = isRunning;
        }
    }

    public boolean isRunning() {
        synchronized (this) {
            return running;
        }
    }

    /**
     * Rebuilds the request from the stored method and params, then runs it with the sync flag set.
     * A build failure is swallowed, so the request stored earlier, if any, is the one sent.
     */
    public void prepareAndExecute(TapatalkEngine.CallMethod callMethod) {
        try {
            buildRequest(method, params);
        } catch (Exception e) {

        }

        executeRequest(callMethod, true);

    }

    public boolean isUserTypeChanged() {
        return userTypeChanged;
    }

    /**
     * True once a sign-in has been started for this call, so it is signed in again at most once.
     */
    public boolean isLoginRetried() {
        return loginRetried;
    }

    public void setLoginRetried(boolean loginRetried) {
        this.loginRetried = loginRetried;
    }

    /**
     * True when the reply's login header said the forum session is still logged in, so the call
     * needs no new sign-in.
     */
    public boolean isSkipLogin() {
        return isRunning();
    }

    /**
     * Whether a sign-in is made after the reply even when the forum is not marked logged in.
     */
    public boolean isForceLogin() {
        return forceLogin;
    }

    public void setForceLogin(boolean forceLogin) {
        this.forceLogin = forceLogin;
    }
}
