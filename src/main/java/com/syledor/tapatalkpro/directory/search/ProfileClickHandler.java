/*
 * Searches the directory's forums for the keyword through ForumSearchManager, then lists each
 * forum found by name and opens it on a tap. Items of other types and the blogs list are left out.
 */
package com.syledor.tapatalkpro.directory.search;

import com.syledor.tapatalkpro.b.account.ForumSearchManager;
import com.syledor.tapatalkpro.bean.TapatalkForum;

import java.util.ArrayList;

/**
 * The groups tab of the search: forums of the directory whose name matches the keyword. A tapped
 * forum opens.
 */
public class ProfileClickHandler extends SearchTabFragment {

    @Override
    protected void load(final String keyword) {
        // The search settings are passed as fixed values; only the keyword changes between calls.
        new ForumSearchManager(activity).searchForums(keyword, 0, 0, "all", 1, new ForumSearchManager.SearchCallback() {
            @Override
            public void onResult(ArrayList<?> forums, ArrayList<TapatalkForum> blogs, String searchKey) {
                // A late answer for an older keyword is dropped.
                if (!keyword.equals(ProfileClickHandler.this.keyword)) {
                    return;
                }
                ArrayList<String> labels = new ArrayList<>();
                ArrayList<TapatalkForum> found = new ArrayList<>();
                if (forums != null) {
                    for (Object item : forums) {
                        // Only TapatalkForum items are kept, so labels and found stay the same
                        // length and index-aligned.
                        if (item instanceof TapatalkForum) {
                            found.add((TapatalkForum) item);
                            labels.add(((TapatalkForum) item).getName());
                        }
                    }
                }
                // Called even when nothing matched, so the tab is refreshed with an empty list.
                showResults(labels, found);
            }
        });
    }

    @Override
    protected void openResult(Object result) {
        ((TapatalkForum) result).openTapatalkForum(activity);
    }
}
