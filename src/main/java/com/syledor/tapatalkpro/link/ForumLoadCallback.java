/*
 * Handles the redirect resolver's answer for a redirect LinkTarget. It fills that target in place,
 * attaches it to the returned RedirectBean and emits the bean as the fetch stage's only result.
 * Resolver errors end the chain instead.
 */
package com.syledor.tapatalkpro.link;

import com.syledor.tapatalkpro.api.ForumRedirectResolver;
import com.syledor.tapatalkpro.api.RedirectBean;
import com.syledor.tapatalkpro.forumdb.ForumManager;

import rx.Subscriber;

class ForumLoadCallback implements ForumRedirectResolver.RedirectCallback {
    final DeepLinkHandler.FetchForumOnSubscribe parent;
    final ForumManager holder;
    final Subscriber subscriber;

    ForumLoadCallback(DeepLinkHandler.FetchForumOnSubscribe parent, ForumManager holder, Subscriber subscriber) {
        this.parent = parent;
        this.holder = holder;
        this.subscriber = subscriber;
    }

    @Override
    public void onSuccess(RedirectBean rl) {
        int forumId = rl.getForum().getId();
        // Forum id 0 means no forum was found, so the link becomes 65536 and openLink opens it
        // outside the app. Otherwise the id is stored and an untyped link is also set to 65536.
        if (forumId == 0) {
            parent.target.setType(64 * 1024);
        } else {
            parent.target.setForumId(String.valueOf(forumId));
            if (parent.target.getType() == 0) {
                parent.target.setType(64 * 1024);
            }
            if (!parent.target.isTapatalkLink())
                holder.recordVisit(parent.outer.context, rl.getForum());
        }
        if (!parent.target.isTapatalkLink())
            rl.setUrl(parent.target.getUrl());
        rl.setLinkOpenMode(parent.target);
        subscriber.onNext(rl);
        subscriber.onCompleted();
    }

    @Override
    public void onError(String reason) {
        // The reason text becomes a Throwable, so the subscriber's error path ends the whole
        // chain.
        subscriber.onError(new Throwable(reason));
    }
}
