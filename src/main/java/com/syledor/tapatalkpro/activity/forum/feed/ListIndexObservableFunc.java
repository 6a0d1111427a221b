/*
 * Rx function that treats each emitted Long as an index into the list it was given, and returns
 * the Observable stored at that index.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

class ListIndexObservableFunc implements Func1<Long, Observable> {
    private final List list;

    ListIndexObservableFunc(ForumFeedFragment owner, List list) {
        this.list = list;
    }

    @Override
    public Observable call(Long integer) {
        return (Observable) list.get(integer.intValue());
    }
}
