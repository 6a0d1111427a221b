package com.syledor.tools.net.net.okhttp;

import com.syledor.tapatalkpro.bean.ForumStatus;

/**
 * The kXML-parsed XML-RPC callback whose result may be turned into another object by the
 * OkHttpConfig given to it (see getListener).
 */
public abstract class TransformingXmlRpcHttpCallback extends AbstractXmlRpcCallback {

    public TransformingXmlRpcHttpCallback(String method, Object[] args, ForumStatus forumStatus, OkHttpConfig okHttpConfig) {
        super(method, args, forumStatus, okHttpConfig);
    }
}
