/*
 * Receives one loaded batch of chat room rows and appends it to the activity adapter's existing
 * items after hiding the loading indicator, then refreshes the list. An error only hides the
 * indicator, and completion does nothing.
 */
package com.syledor.tapatalkpro.chat;

import java.util.List;

import rx.Subscriber;

class ChatRoomLoadSubscriber extends Subscriber<List<Object>> {
    final ChatRoomActivity state;

    public void onCompleted() {
    }

    public void onError(Throwable throwable) {
        state.adapter.hideLoading();
    }

    @Override
    public void onNext(List<Object> list) {
        state.adapter.hideLoading();
        state.adapter.getItems().addAll(list);
        state.adapter.notifyDataSetChanged();
    }

    ChatRoomLoadSubscriber(ChatRoomActivity chatroomactivity) {
        super();
        state = chatroomactivity;
    }
}
