/*
 * Handles an XmlRpcForumCall's HTTP outcome without transforming the result: it tracks errors,
 * stores each response on the engine and forwards an EngineResponse to the engine's listener.
 * isSuccessResult decides success, which in turn decides whether the response carries the result
 * object or the error message, and methods that need authorization must pass
 * ForumOpener.callWithAuthCheck before delivery.
 */
package com.syledor.tools.net.net.forum;

import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.xmlrpc.XmlRpcResult;

import java.util.Locale;

import okhttp3.Call;

class XmlRpcCallback extends com.syledor.tools.net.net.okhttp.XmlRpcHttpCallback {
    final XmlRpcForumCall engine;
    final boolean skipChecks;

    XmlRpcCallback(XmlRpcForumCall engine,
                   String method,
                   Object[] arguments,
                   ForumStatus forumStatus,
                   boolean skipChecks) {
        super(method, arguments, forumStatus);
        this.engine = engine;
        this.skipChecks = skipChecks;
    }

    @Override
    public void onError(Call call, Exception e) {
        if(!skipChecks) {
            engine.trackError(e);
        }
        if (engine.listener != null) {
            engine.listener.onFailure(call, e);
        }
    }

    @Override
    public void onResponse(Object response) {
        // State is read through engine.callback, cast to XmlRpcHttpCallback, so the engine's
        // callback must be of that type.
        engine.setRunning(((com.syledor.tools.net.net.okhttp.XmlRpcHttpCallback) engine.callback).isLogin());
        engine.forumStatus = ((com.syledor.tools.net.net.okhttp.XmlRpcHttpCallback) engine.callback).getForumStatus();
        engine.lastResult = (XmlRpcResult) response;
        engine.handleSsoHeaders(engine.lastResult);
        engine.checkUserType(engine.lastResult);
        EngineResponse engineResponse = new EngineResponse();
        engineResponse.setResultReason(engine.getResultReason(engine.lastResult));
        engineResponse.setMethod(engine.method);
        boolean isSuccess = engine.isSuccessResult(engine.lastResult);
        engineResponse.setSuccess(isSuccess);
        engineResponse.setResponseHttpStatusCode(engine.lastResult.responseHttpStatusCode);
        // A successful response carries only the result object and a failed one only errorMsg,
        // never both.
        if (isSuccess) {
            engineResponse.setResponse(engine.lastResult.resultObject);

        } else {
            engineResponse.setErrorMessage(((XmlRpcResult) response).errorMsg);

        }
        // Overwrites the reason set above with the result's errorCode, which the password check
        // below may still replace with 259.
        engineResponse.setResultReason(engine.lastResult.errorCode);


        // Since the message is set only on failure, this override can only apply to unsuccessful
        // responses.
        if (!StringUtils.isEmpty(engineResponse.getErrorMessage()) &&engineResponse.getErrorMessage().toLowerCase(Locale.US).contains("your password has expired")) {
            engineResponse.setResultReason(259);
        }

        // When callWithAuthCheck returns false, delivery stops and the listener gets nothing for
        // this response.
        if (!skipChecks && ForumOpener.needsAuthorization(engine.method, engine.forumStatus)) {
            if (!ForumOpener.callWithAuthCheck(engine.context,
                                            engine.forumStatus,
                                            engine,
                                            engine.responseListener,
                                            engine.callMethod)) {
                return;
            }
        }

        engine.listener.onResponse(engineResponse);
    }
}
