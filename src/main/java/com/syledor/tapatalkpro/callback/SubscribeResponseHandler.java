/*
 * Reconciles SubforumLoader's shared list with the subscribed forums returned by the server, then
 * emits that list and completes the emitter passed in by loadSubscribedSubforumsFromServer.
 */
package com.syledor.tapatalkpro.callback;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.net.EngineResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import rx.Emitter;

class SubscribeResponseHandler implements SubscribedForumLoader.SubscribedForumListener {
    final SubforumLoader owner;
    final Emitter emitter;

    SubscribeResponseHandler(SubforumLoader owner, Emitter emitter) {
        this.owner = owner;
        this.emitter = emitter;
    }

    public void onResponse(EngineResponse engineResponse) {
        HashMap hashMap = (HashMap) engineResponse.getResponse();
        ArrayList subscribeForums = new ArrayList();
        // A null response map leaves the server list empty, so the pruning below removes every
        // entry that is neither sub-only nor link.
        if (hashMap != null) {
            Object[] subscribeForumJson = (Object[]) hashMap.get("forums");
            if (subscribeForumJson != null && subscribeForumJson.length > 0) {
                for (int i = 0; i < subscribeForumJson.length; ++i) {
                    subscribeForums.add(Subforum.createSubscribeSubForum((HashMap) subscribeForumJson[i], this.owner.forumStatus, this.owner.context));
                }
            }
        }

        Iterator subscribeForumIterator = subscribeForums.iterator();

        Subforum subforum;
        while (subscribeForumIterator.hasNext()) {
            subforum = (Subforum) subscribeForumIterator.next();
            // Server entries that are sub-only are not added.
            if (!this.owner.subforums.contains(subforum) && !subforum.isSubOnly()) {
                this.owner.subforums.add(subforum);
            }
        }

        // drop entries the server no longer reports, unless they are sub-only or link subforums
        subscribeForumIterator = this.owner.subforums.iterator();

        // The inner loop skips entries the server reported and the outer one skips sub-only
        // entries; what remains is removed unless it is a link subforum. With list [A sub-only, B,
        // C link, E] and server [B], A, B and C stay and E is removed. Removal goes through the
        // iterator, so the list can change while it is walked.
        while (true) {
            do {
                do {
                    if (!subscribeForumIterator.hasNext()) {
                        this.emitter.onNext(this.owner.subforums);
                        this.emitter.onCompleted();
                        return;
                    }

                    subforum = (Subforum) subscribeForumIterator.next();
                } while (subscribeForums.contains(subforum));
            } while (subforum.isSubOnly());

            if (!subforum.isLinkSubforum()) {
                subscribeForumIterator.remove();
            }
        }
    }
}
