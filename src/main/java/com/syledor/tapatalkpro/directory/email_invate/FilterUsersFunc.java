/*
 * Map step of the friends search stream. It stores the query as queryText and returns the subset
 * of friendsList that matches it.
 */
package com.syledor.tapatalkpro.directory.email_invate;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

class FilterUsersFunc implements Func1 {
    final EmailContactActivity activity;

    @Override
    public Object call(Object o) {
        String query = (String) o;
        activity.queryText = query;
        List<UserBean> foundFriends = new ArrayList<>();
        for (UserBean user : activity.friendsList) {
            String username;
            // The name used for matching is getTapaUsername when that is set, and getUserName
            // otherwise.
            if (!StringUtils.isEmpty(user.getTapaUsername())) username = user.getTapaUsername();
            else username = user.getUserName();
            // The username match is a case-sensitive prefix test and the email match is a
            // case-sensitive substring test. An empty query matches every user that has a username
            // or an email.
            if ((username != null && username.startsWith(query)) ||
                    (user.getEmail() != null && user.getEmail().contains(query))) {
                foundFriends.add(user);
            }
        }
        return foundFriends;
    }

    FilterUsersFunc(EmailContactActivity activity) { this.activity = activity; }
}
