/*
 * Feeds each loaded batch of threads into ChatRoomActivity's adapter.
 */
package com.syledor.tapatalkpro.chat;

import java.util.List;

import rx.Subscriber;

 class RoomListSubscriber extends Subscriber {
    final ChatRoomActivity owner;

    RoomListSubscriber(ChatRoomActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        owner.adapter.hideLoading();
    }

    @Override
    public void onNext(Object o) {
        // Each emitted list is appended, not swapped in, and then the whole adapter is refreshed;
        // the loading indicator is hidden on both data and error.
        List bThreads = (List) o;
        owner.adapter.hideLoading();
        owner.adapter.getItems().addAll(bThreads);
        owner.adapter.notifyDataSetChanged();
    }
}
