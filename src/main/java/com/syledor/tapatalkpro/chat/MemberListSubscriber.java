/*
 * Fills the chat room adapter with a members section when the member query emits. It hides the
 * loading indicator and always adds a header row. It then adds an add_people placeholder when
 * chatInviteEnabled is set, and then the room users. The rows are appended to the adapter's
 * existing items before a refresh. Example: invites enabled and 4 room users append 6 rows, while
 * no users and invites off still append the header alone. An error only hides the indicator.
 */
package com.syledor.tapatalkpro.chat;

import com.ralberia.chatsdk.dao.BUser;
import com.tapatalk.kontrolkalemicomforum.R;
import com.syledor.tapatalkpro.bean.SectionHeaderItem;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import androidx.core.app.AppHelpers;
import rx.Subscriber;

class MemberListSubscriber extends Subscriber<List<BUser>> {
    final ChatRoomActivity state;

    public void onCompleted() {
    }

    public void onError(Throwable throwable) {
        state.adapter.hideLoading();
    }

    @Override
    public void onNext(List<BUser> bUsers) {
        state.adapter.hideLoading();
        List<Object> items = new ArrayList<Object>();
        items.add(new SectionHeaderItem(state.activity.getString(R.string.conversation_menu)));
        if (state.chatInviteEnabled) {
            BUser addUser = new BUser();
            addUser.setEntityID("add_people");
            items.add(addUser);
        }
        // Rows come from AppHelpers.getRoomUsers for the thread's entity ID. The bUsers value passed to onNext is
        // overwritten before use.
        bUsers = AppHelpers.getRoomUsers(state.thread.getEntityID());
        if (!StringUtils.isEmpty(bUsers)) {
            items.addAll(bUsers);
        }
        state.adapter.getItems().addAll(items);
        state.adapter.notifyDataSetChanged();
    }

    MemberListSubscriber(ChatRoomActivity chatroomactivity) {
        super();
        state =chatroomactivity;
    }
}
