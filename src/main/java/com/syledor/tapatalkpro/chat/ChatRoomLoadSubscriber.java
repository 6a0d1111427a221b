package com.syledor.tapatalkpro.chat;

import java.util.List;

import rx.Subscriber;

/**
 * Replaces the loading row with the loaded member rows.
 */
class ChatRoomLoadSubscriber extends Subscriber<List<Object>> {
    final ChatRoomActivity state;

    public void onCompleted() {
    }

    /**
     * On error only the loading row is removed and nothing is added.
     */
    public void onError(Throwable throwable) {
        state.memberAdapter.removeLoadingItem();
    }

    @Override
    public void onNext(List<Object> list) {
        state.memberAdapter.removeLoadingItem();
        // Appends to the existing items rather than replacing them.
        state.memberAdapter.getItems().addAll(list);
        state.memberAdapter.notifyDataSetChanged();
    }

    ChatRoomLoadSubscriber(ChatRoomActivity chatroomactivity) {
        super();
        state = chatroomactivity;
    }
}
