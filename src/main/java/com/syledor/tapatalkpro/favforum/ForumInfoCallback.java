/*
 * Turns a forum-list callback into an Rx emitter result. A null or empty list ends the stream with
 * a TkRxException. Otherwise only the first forum is emitted before completion, and any other
 * forums in the list are dropped.
 */
package com.syledor.tapatalkpro.favforum;

import com.syledor.tapatalkpro.api.ForumLoader;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;

import java.util.ArrayList;
import java.util.Collection;

import rx.Emitter;
import rx.functions.Action1;

class ForumInfoCallback implements ForumLoader.ForumListCallback {

    final Emitter emitter;

    ForumInfoCallback(Action1 c, Emitter e) {
        emitter = e;
    }

    @Override
    public void onForumsLoaded(ArrayList<TapatalkForum> result) {
        if (StringUtils.isEmpty((Collection<?>) result)) {
            emitter.onError(new TkRxException("Get Forum Info Failed"));
        } else {
            emitter.onNext(result.get(0));
            emitter.onCompleted();
        }
    }
}
