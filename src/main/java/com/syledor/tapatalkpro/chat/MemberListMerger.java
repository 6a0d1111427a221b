/*
 * Combines an admin list and a member list into one flat row list for the chat room adapter, each
 * part under its own section header. A part is left out, header included, when StringUtils.isEmpty
 * reports it empty. Example: 2 admins and 3 members in a thread created by the current user give 1
 * header and 2 admins, then 1 header, 2 placeholders and 3 members, 9 rows in all.
 */
package com.syledor.tapatalkpro.chat;

import android.content.Context;

import com.ralberia.chatsdk.dao.BUser;
import com.syledor.tapatalkpro.bean.SectionHeaderItem;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

import androidx.core.app.AppHelpers;
import rx.functions.Func2;

class MemberListMerger implements Func2<List<BUser>, List<BUser>, List<Object>> {
    final ChatRoomActivity state;

    @Override
    public List<Object> call(List<BUser> admins, List<BUser> memberList) {
        List<Object> list = new ArrayList<Object>();
        // Admins are added first, so their section sits above the members.
        if (!StringUtils.isEmpty(admins)) {
            list.add(new SectionHeaderItem(state.activity.getString(R.string.chatroom_admin)));
            list.addAll(admins);

        }
       List<BUser> members = memberList;
        // The placeholders are added inside this branch, so an empty member list shows neither
        // them nor the members header.
        if (!StringUtils.isEmpty(members)) {
            list.add(new SectionHeaderItem(state.activity.getString(R.string.conversation_menu)));
            Context activity = state.activity;
            // When AppHelpers.isCreatedByMe is true for the thread, placeholder users with entity IDs "add_people"
            // and "remove_people" go right after the members header and before the real members.
            if (AppHelpers.isCreatedByMe(state.thread)) {
                BUser addUser = new BUser();
                addUser.setEntityID("add_people");
                BUser removeUser = new BUser();
                removeUser.setEntityID("remove_people");
                list.add(addUser);
                list.add(removeUser);
            }
            list.addAll(members);
        }

        return list;
    }

    MemberListMerger(ChatRoomActivity chatroomactivity) {
        state = chatroomactivity;
    }
}
