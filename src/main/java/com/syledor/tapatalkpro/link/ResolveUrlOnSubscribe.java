/*
 * First stage of DeepLinkHandler's chain: on subscribe it emits normalizeUrl of the stored URL
 * once and completes, so a null URL becomes "".
 */
package com.syledor.tapatalkpro.link;

import rx.Observable;
import rx.Subscriber;

class ResolveUrlOnSubscribe implements Observable.OnSubscribe<String> {
    final DeepLinkHandler resolver;
    final String url;

    @Override
    public void call(Subscriber<? super String> t) {
        t.onNext(resolver.normalizeUrl(url));
        t.onCompleted();
    }

    ResolveUrlOnSubscribe(DeepLinkHandler handler, String url) {
        this.resolver = handler;
        this.url = url;
    }
}
