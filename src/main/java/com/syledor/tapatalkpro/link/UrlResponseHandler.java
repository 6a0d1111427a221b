/*
 * Engine callback that feeds a get_url_by_id reply back into the Rx stream: the owner's
 * parseUrlFromResponse turns the reply into a URL, possibly empty, which is emitted before
 * completing, so an empty value triggers the local fallback in UrlBuilder.
 */
package com.syledor.tapatalkpro.link;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import rx.Emitter;

class UrlResponseHandler extends AbstractEngineCallback {
    final UrlBuilder owner;
    final Emitter emitter;
    UrlResponseHandler(UrlBuilder owner, Emitter emitter) {
        this.owner = owner;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(EngineResponse engineResponse) {
        UrlBuilder u = owner;
        String url = u.parseUrlFromResponse(u.forumStatus, engineResponse);
        StringUtils.isEmpty(url);

        emitter.onNext(url);
        emitter.onCompleted();
    }
}
