/*
 * Wraps one forum's follow-checked users into a SearchResult of type 4 carrying the keyword and
 * the forum. It is the last step of the loader's user-search path.
 */
package com.syledor.tapatalkpro.forum.search;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.directory.search.SearchResult;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.List;

import rx.functions.Func1;

class ForumUsersResultMapper implements Func1 {
    final ForumStatus status;
    final ForumSearchLoader.SearchFunc parent;

    ForumUsersResultMapper(ForumSearchLoader.SearchFunc parent, ForumStatus status) {
        this.parent = parent;
        this.status = status;
    }

    @Override
    public Object call(Object o) {
        List<UserBean> users = (List<UserBean>) o;
        SearchResult searchResult = new SearchResult();
        searchResult.setType(4);
        searchResult.setKeyword(parent.keyword);
        searchResult.setTapatalkForum(status.tapatalkForum);

        // At most five users are kept as a preview, followed by the "view_all" marker; for
        // example, 12 users give 5 users plus the marker. A list that notEmpty rejects gives an
        // empty data list with no marker.
        if (StringUtils.notEmpty(users)) {
            if (users.size() > 5) {
                // subList is only a view of the incoming list, but addAll copies its elements into
                // the result's list.
                List<UserBean> subUsers = users.subList(0, 5);
                searchResult.getDataList().addAll(subUsers);
            } else {
                searchResult.getDataList().addAll(users);
            }
            searchResult.getDataList().add("view_all");
        }
        return searchResult;
    }
}
