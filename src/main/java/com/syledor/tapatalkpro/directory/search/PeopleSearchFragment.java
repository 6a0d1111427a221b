/*
 * Filters the followed users in data locally and synchronously, with no request. A user matches
 * when the display name contains the keyword in any case, and each match is shown by name and
 * opened by AUID.
 */
package com.syledor.tapatalkpro.directory.search;

import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.bean.UserBean;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The people tab of the search: the users the user follows (setResults) whose name contains the
 * keyword. A tapped user's public profile opens.
 */
public class PeopleSearchFragment extends SearchTabFragment {

    @Override
    protected void load(String keyword) {
        // Lowercasing both sides makes the match case-insensitive: "ann" matches "Joanne". An
        // empty keyword matches every named user.
        String key = keyword.toLowerCase(Locale.getDefault());
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<UserBean> found = new ArrayList<>();
        if (data != null) {
            for (Object item : data) {
                // Each entry must be a UserBean, or the cast throws.
                UserBean user = (UserBean) item;
                String name = user.getTTUserNameOrUserName();
                // Users with no name are skipped, never matched.
                if (name != null && name.toLowerCase(Locale.getDefault()).contains(key)) {
                    labels.add(name);
                    found.add(user);
                }
            }
        }
        showResults(labels, found);
    }

    @Override
    protected void openResult(Object result) {
        PublicProfilesActivity.start(activity, String.valueOf(((UserBean) result).getAuid()), "search");
    }
}
