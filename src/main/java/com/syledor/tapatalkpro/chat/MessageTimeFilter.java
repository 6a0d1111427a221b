/*
 * Predicate over a loaded message page. It is true when the first message's date lies between a
 * neighbouring pair in the fragment's timeRecords, read as an upper bound followed by a lower
 * bound. An empty page, or fewer than two records, gives false.
 */
package com.syledor.tapatalkpro.chat;

import com.ralberia.chatsdk.dao.BMessage;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.List;

import rx.functions.Func1;

class MessageTimeFilter implements Func1<List<BMessage>, Boolean> {
    final ChatRoomFragment fragment;

    @Override
    public Boolean call(List<BMessage> bMessages) {
        if (StringUtils.isEmpty(bMessages) || fragment.timeRecords.size() <= 1) {
            return false;
        }

        long firstTime = bMessages.get(0).getDate().getTime();
        boolean increase = false;
        for (int i = 0; i < fragment.timeRecords.size() - 1; i++) {
            long t1 = fragment.timeRecords.get(i);
            long t2 = fragment.timeRecords.get(i + 1);
            // Both ends are inclusive. Example: with records 300, 200, 100, a first time of 250
            // matches the pair 300 and 200, while 350 matches none.
            if (firstTime <= t1 && firstTime >= t2) {
                increase = true;
                break;
            }
        }
        return increase;
    }

    MessageTimeFilter(ChatRoomFragment chatroomfragment) {
        fragment = chatroomfragment;
    }
}
