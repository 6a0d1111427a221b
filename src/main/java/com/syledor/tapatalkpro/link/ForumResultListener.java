/*
 * Finishes a deep-link forum lookup for a redirect bean. A found forum is stored on the bean and
 * may be recorded as visited through ForumManager using the owner's context, while a null result
 * sets type 65536 on the owner's target. The open mode is then copied from that target and the
 * bean is emitted.
 */
package com.syledor.tapatalkpro.link;

import com.syledor.tapatalkpro.api.ForumLoader;
import com.syledor.tapatalkpro.api.RedirectBean;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forumdb.ForumManager;

import rx.Subscriber;

class ForumResultListener implements ForumLoader.ForumCallback {
    final RedirectBean target;
    final ForumManager helper;
    final Subscriber subscriber;
    final DeepLinkHandler.FetchForumOnSubscribe owner;

    ForumResultListener(DeepLinkHandler.FetchForumOnSubscribe owner, RedirectBean target, ForumManager helper, Subscriber subscriber) {
        this.owner = owner;
        this.target = target;
        this.helper = helper;
        this.subscriber = subscriber;
    }

    @Override
    public void onForumLoaded(TapatalkForum forum) {
        if (forum != null) {
            target.setForum(forum);
            // A visit is recorded only for links that are not the app's own.
            if (!owner.target.isTapatalkLink()) {
                helper.recordVisit(owner.outer.context, forum);
            }
        } else {
            owner.target.setType(65536);
        }
        target.setLinkOpenMode(owner.target);
        // The subscriber always gets exactly one item followed by completion, even when no forum
        // was found, so downstream code can receive a bean whose forum was never set.
        subscriber.onNext(this.target);
        subscriber.onCompleted();
    }
}
