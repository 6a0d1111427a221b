package com.syledor.tapatalkpro.link;

import com.syledor.tapatalkpro.api.RedirectBean;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forumdb.ForumManager;

import rx.Subscriber;

/**
 * Finishes the link-resolution stream once the forum lookup returns. The target is always emitted
 * exactly once and then completed, whether or not a forum was found.
 */
class ForumResultListener implements ForumFetcher.ForumCallback {
    final RedirectBean target;
    final ForumManager helper;
    final Subscriber subscriber;
    final ForumLoader owner;

    ForumResultListener(ForumLoader owner, RedirectBean target, ForumManager helper, Subscriber subscriber) {
        this.owner = owner;
        this.target = target;
        this.helper = helper;
        this.subscriber = subscriber;
    }

    @Override
    public void onForumLoaded(TapatalkForum forum) {
        if (forum != null) {
            target.setForum(forum);
            // A visit is recorded only for requests that are not external.
            if (!owner.request.isExternal()) {
                helper.recordVisit(owner.enclosing.context, forum);
            }
        } else {
            // With no forum, the request gets flag 65536 instead, and the target is still emitted.
            owner.request.setFlags(65536);
        }
        // This runs after the flag is set, so the open mode also covers the missing-forum case.
        target.setLinkOpenMode(owner.request);
        subscriber.onNext(this.target);
        subscriber.onCompleted();
    }
}
