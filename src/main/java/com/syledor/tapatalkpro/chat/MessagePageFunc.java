/*
 * Maps each incoming Long to a request for up to 20 messages of the fragment's thread from its
 * messageLoader, with the Long passed as the loader's second argument.
 */
package com.syledor.tapatalkpro.chat;

import com.ralberia.chatsdk.dao.BMessage;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

class MessagePageFunc implements Func1<Long, Observable<List<BMessage>>> {
    final ChatRoomFragment fragment;

    @Override
    public Observable<List<BMessage>> call(Long aLong) {
        return fragment.messageLoader.loadMessages(fragment.thread, aLong, 20);
    }

    MessagePageFunc(ChatRoomFragment chatroomfragment) {
        fragment = chatroomfragment;
    }
}
