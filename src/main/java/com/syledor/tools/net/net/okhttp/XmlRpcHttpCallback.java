package com.syledor.tools.net.net.okhttp;

import com.syledor.tapatalkpro.bean.ForumStatus;

/**
 * The SAX-parsed XML-RPC callback the forum engine uses when the reply is handed on as it is.
 * Subclasses say what happens with the result and with errors.
 */
public abstract class XmlRpcHttpCallback extends AbstractSaxXmlRpcCallback {

    public XmlRpcHttpCallback(String method, Object[] args, ForumStatus forumStatus) {
        super(method, args, forumStatus);
    }
}
