/*
 * Runs a topic search through the owning ForumTopicSearch only when the forum status passed in,
 * which is the one emitted after a login attempt, allows searching. Otherwise it yields an empty
 * topic list, so the chain still emits exactly one value.
 */
package com.syledor.tapatalkpro.action.directory;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func1;

class CanSearchFunc implements Func1<ForumStatus, Observable<ArrayList<Topic>>> {
    final ForumTopicSearch owner;
    @Override
    public Observable<ArrayList<Topic>> call(ForumStatus forumStatus) {
        if (forumStatus.isCanSearch())
            return owner.searchTopics(forumStatus);
        else
            return Observable.just(new ArrayList<Topic>());
    }


    CanSearchFunc(ForumTopicSearch owner) {
        this.owner = owner;
    }
}
