/*
 * Handles the HTTP outcome of an XmlRpcForumCall: errors are tracked and passed to the engine's
 * listener, and responses are stored on the engine and turned into an EngineResponse.
 * isResultValid decides success, the result text always becomes the error message, and the parser
 * from getListener() may transform the result object. Methods that need authorization go through
 * ForumOpener.callWithAuthCheck, which can stop delivery.
 */
package com.syledor.tools.net.net.forum;

import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.xmlrpc.XmlRpcResult;

import java.util.Locale;

import okhttp3.Call;

class TransformingXmlRpcCallback extends com.syledor.tools.net.net.okhttp.TransformingXmlRpcHttpCallback {
    final XmlRpcForumCall engine;
    /**
     * When true, errors are not tracked and the authorization check is skipped.
     */
    final boolean skipChecks;

    TransformingXmlRpcCallback(XmlRpcForumCall engine,
                               String method,
                               Object[] arguments,
                               ForumStatus forumStatus,
                               com.syledor.tools.net.net.okhttp.OkHttpConfig okHttpConfig,
                               boolean skipChecks) {
        super(method, arguments, forumStatus, okHttpConfig);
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
        // Running state and forum status are read through engine.callback rather than from this
        // object, and the cast requires that callback to be a TransformingXmlRpcHttpCallback.
        engine.setRunning(((com.syledor.tools.net.net.okhttp.TransformingXmlRpcHttpCallback) engine.callback).isLogin());
        engine.forumStatus = ((com.syledor.tools.net.net.okhttp.TransformingXmlRpcHttpCallback) engine.callback).getForumStatus();
        engine.lastResult = (XmlRpcResult) response;
        engine.handleSsoHeaders(engine.lastResult);
        engine.checkUserType(engine.lastResult);
        EngineResponse engineResponse = new EngineResponse();
        engineResponse.setResultReason(engine.getResultReason(engine.lastResult));
        engineResponse.setMethod(engine.method);
        engineResponse.setSuccess(engine.isResultValid(engine.lastResult));
        // The result text is stored as the error message even when isResultValid is true.
        engineResponse.setErrorMessage(engine.getResultText(engine.lastResult));
        engineResponse.setResultReason(engine.getResultReason(engine.lastResult));
        engineResponse.setResultUrl(engine.getResultUrl(engine.lastResult));

        // Lowercasing with Locale.US keeps the match independent of the device locale; a match
        // replaces the reason with 259.
        if (!StringUtils.isEmpty(engineResponse.getErrorMessage()) &&engineResponse.getErrorMessage().toLowerCase(Locale.US).contains("your password has expired")) {
            engineResponse.setResultReason(259);
        }

        engineResponse.setResponseHttpStatusCode(engine.lastResult.responseHttpStatusCode);

        // If callWithAuthCheck returns false, the listener is never called for this response;
        // otherwise the result is parsed even when it is not a success.
        if (!skipChecks && ForumOpener.needsAuthorization(engine.method, engine.forumStatus)) {
            if (!ForumOpener.callWithAuthCheck(engine.context,
                                            engine.forumStatus,
                                            engine,
                                            engine.responseListener,
                                            engine.callMethod)) {
                return;
            }
            if (getListener() != null) {
                engine.lastResult.resultObject = getListener().parse(engine.lastResult.resultObject);
            }
        } else if(getListener() != null && engine.lastResult.isSuccess) {
            engine.lastResult.resultObject = getListener().parse(engine.lastResult.resultObject);
        }
        engineResponse.setResponse(engine.lastResult.resultObject);

        // There is no null check here, unlike in onError, so engine.listener must be set before
        // the call runs.
        engine.listener.onResponse(engineResponse);
    }
}
