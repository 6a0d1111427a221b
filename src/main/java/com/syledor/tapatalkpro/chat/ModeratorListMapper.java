/*
 * Turns a moderator list into rows for the chat room adapter, emitted once through
 * Observable.just. The rows are a moderator section header followed by the users, with duplicates
 * by forum username removed. An empty input gives an empty list with no header.
 */
package com.syledor.tapatalkpro.chat;

import com.ralberia.chatsdk.dao.BUser;
import com.syledor.tapatalkpro.bean.SectionHeaderItem;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

class ModeratorListMapper implements Func1<List<BUser>, Observable<List<Object>>> {
    final ChatRoomActivity state;


    @Override
    public Observable<List<Object>> call(List<BUser> bUsers) {
        List<Object> list = new ArrayList<Object>();
        if (!StringUtils.isEmpty(bUsers)) {
            list.add(new SectionHeaderItem(state.activity.getResources().getString(R.string.moderator)));
            // Keyed by forum username, so a later user with the same name replaces the earlier
            // value but keeps the first position. Example: a1, b, a2, where a1 and a2 share a
            // name, gives a2, b.
            LinkedHashMap<String, Object> linkedhashmap = new LinkedHashMap<String, Object>();
            for (BUser buser : bUsers) {
                linkedhashmap.put(buser.getForumUserName(), buser);
            }

            list.addAll(linkedhashmap.values());
        }
        return Observable.just(list);
    }

     ModeratorListMapper(ChatRoomActivity chatroomactivity) {
        state =chatroomactivity;
    }
}
