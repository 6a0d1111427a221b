/*
 * Turns an online-users response into an Observable that follow-checks those users and then
 * re-emits the same response. Because it returns an Observable for each response, it suits a
 * flatMap.
 */
package com.syledor.tapatalkpro.forum.search;

import com.syledor.tapatalkpro.api.OnlineUsers;
import com.syledor.tapatalkpro.bean.UserBean;

import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Func1;

class UidJoinMapper implements Func1 {
    final String prefix;
    final PmSearchFragment parent;

    UidJoinMapper(PmSearchFragment parent, String prefix) {
        this.parent = parent;
        this.prefix = prefix;
    }

    @Override
    public Object call(Object o) {
        OnlineUsers.OnlineUsersResult response = (OnlineUsers.OnlineUsersResult) o;
        List<UserBean> users = response.users;
        StringBuilder uids = new StringBuilder();
        // Builds "prefix-fuid" entries joined by commas; for example, prefix p with fuids 7 and 9
        // gives "p-7,p-9".
        for (int i = 0; i < users.size(); i++) {
            uids.append(prefix).append("-")
                    .append(users.get(i).getFuid()).append(",");
        }
        // Drops the trailing comma; with no users the string stays empty and is still passed on to
        // the follow check.
        if (uids.length() > 0) {
            uids.deleteCharAt(uids.length() - 1);
        }
        return Observable.create(new PmSearchFollowCheckAction(this, uids, users, response),
                Emitter.BackpressureMode.BUFFER);
    }
}
