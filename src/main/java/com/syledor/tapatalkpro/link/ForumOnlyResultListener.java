/*
 * Callback that turns one forum load into one Rx emission. A found forum is attached to the
 * redirect bean, and a null result sets type 65536 on the owner's link target. In both cases the
 * bean copies the link open mode from that target before onNext and then onCompleted are called.
 */
package com.syledor.tapatalkpro.link;

import com.syledor.tapatalkpro.api.ForumLoader;
import com.syledor.tapatalkpro.api.RedirectBean;
import com.syledor.tapatalkpro.bean.TapatalkForum;

import rx.Subscriber;

class ForumOnlyResultListener implements ForumLoader.ForumCallback {
    final RedirectBean target;
    final Subscriber subscriber;
    final DeepLinkHandler.FetchForumOnSubscribe owner;

    ForumOnlyResultListener(DeepLinkHandler.FetchForumOnSubscribe owner, RedirectBean target, Subscriber subscriber) {
        this.owner = owner;
        this.target = target;
        this.subscriber = subscriber;
    }


    @Override
    public void onForumLoaded(TapatalkForum forum) {
        if (forum != null) {
            target.setForum(forum);
        } else {
            owner.target.setType(65536);
        }
        target.setLinkOpenMode(owner.target);
        subscriber.onNext(this.target);
        subscriber.onCompleted();
    }
}
