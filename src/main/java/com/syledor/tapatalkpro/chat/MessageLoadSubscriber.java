/*
 * Receives batches of stored messages for a chat room fragment, records the time span each batch
 * covers and hands the batch to the fragment to display. On completion it clears the loading
 * state, shows the empty-room tip when it applies and handles any pending send. On error it
 * displays an empty list.
 */
package com.syledor.tapatalkpro.chat;

import android.view.View;

import com.ralberia.chatsdk.dao.BMessage;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import androidx.core.app.AppHelpers;
import rx.Subscriber;

class MessageLoadSubscriber extends Subscriber {

    final ChatRoomFragment chatFragment;

    MessageLoadSubscriber(ChatRoomFragment chatRoomActivity) {
        this.chatFragment = chatRoomActivity;
    }

    @Override
    public void onCompleted() {
        chatFragment.loadingView.setVisibility(View.GONE);
        // The tip appears only when no messages are shown, the thread is not one-to-one and the
        // per-thread dismiss preference allows it.
        if (StringUtils.isEmpty(chatFragment.adapter.getMessages()) && !AppHelpers.isOneToOne(chatFragment.thread)
                && PreferenceUtil.shouldShow(chatFragment.activity, "chatroom_empty_tip_dismiss_timemills_" + chatFragment.thread.getEntityID()))
            chatFragment.emptyTipLayout.setVisibility(View.VISIBLE);
        chatFragment.isLoadingFlag = false;

        if(chatFragment.pullToRefresh.isRefreshing()){
            chatFragment.pullToRefresh.refreshComplete();
        }
        // Called last, after the loading flag is cleared and any refresh has ended.
        chatFragment.handlePendingSend();
    }

    @Override
    public void onError(Throwable e) {
        List<BMessage> bMessageListtmp = new ArrayList<>();
        chatFragment.showMessages(bMessageListtmp);
    }

    @Override
    public void onNext(Object o) {
        List<BMessage> bMessageListtmp = (List<BMessage>) o;
        if (!StringUtils.isEmpty(bMessageListtmp)) {
            // firstTime is the first message's time and lastTime the last; lastTime is treated as the
            // newer end. With no records, a batch spanning 100 to 200 gives [200, 100].
            long firstTime = bMessageListtmp.get(0).getDate().getTime();
            long lastTime = bMessageListtmp.get(bMessageListtmp.size() - 1).getDate().getTime();
            // Time records are kept newest first
            if (!StringUtils.isEmpty((Collection) chatFragment.timeRecords)) {
                for (int i = 0; i < chatFragment.timeRecords.size() - 1; i++) {
                    // firstTime is inserted between the first adjacent pair it falls strictly
                    // between, so records [300, 100] with firstTime 200 give [300, 200, 100]. A
                    // value equal to an existing record is not inserted.
                    if (firstTime < chatFragment.timeRecords.get(i) && firstTime > chatFragment.timeRecords.get(i + 1)) {
                        chatFragment.timeRecords.add(i + 1, firstTime);
                        break;
                    }
                }
                // A batch newer than every record puts its lastTime at the head.
                if (lastTime > chatFragment.timeRecords.get(0)) {
                    chatFragment.timeRecords.add(0, lastTime);
                }
            } else {
                chatFragment.timeRecords.add(lastTime);
                chatFragment.timeRecords.add(firstTime);
            }
        }
        if (bMessageListtmp == null) bMessageListtmp = new ArrayList<>();
        chatFragment.showMessages(bMessageListtmp);
    }
}
