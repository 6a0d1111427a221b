/*
 * Handles the result of an onboarding forum search. It merges the forum results with the favorites
 * list and hides the progress dialog. It then either shows a failure alert or caches the merged
 * list and opens the forum list screen with the keywords and selected tags.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.syledor.tapatalkpro.b.account.ForumSearchManager;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

class SearchForumCallback extends ForumSearchManager.SearchCallback {
    final ObChooseActivity activity;
    final ArrayList keywords;

    SearchForumCallback(ObChooseActivity activity, ArrayList keywords) {
        this.activity = activity;
        this.keywords = keywords;
    }

    @Override
    public void onResult(ArrayList<?> searchResult, ArrayList<TapatalkForum> favoritesList, String searchKey) {
        // Keeps only the forum entries of searchResult and appends favorites after them, so an
        // empty search that has favorites still counts as a result.
        ArrayList<TapatalkForum> result = new ArrayList<>();
        if (searchResult != null) {
            Iterator iterator = searchResult.iterator();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                if (next instanceof TapatalkForum)
                    result.add((TapatalkForum) next);
            }
        }

        if (favoritesList != null)
            result.addAll(favoritesList);
        if (activity.progressDialog != null)
            activity.progressDialog.hideProgress();
        // Any exception while showing the dialog or starting the activity is caught and dropped,
        // which leaves the user on the current screen.
        try {
            if (StringUtils.isEmpty((Collection) result)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.sorry_exmark);
                builder.setMessage(R.string.ob_find_group_fail);
                builder.setPositiveButton(R.string.ok, null);
                builder.create().show();
                TapatalkTracker.getInstance().trackEvent("ob_search_forum_failed");
            } else {
                Intent intent = new Intent(activity, ObForumListActivity.class);
                intent.putStringArrayListExtra("keyword", keywords);
                intent.putExtra("interest_tags", activity.tagAdapter.getSelectedTags());
                // The merged forums are passed to the next screen through the cache under the
                // search-forums key, not through the intent.
                String key = CacheManager.getSearchForumsKey(activity);
                if (StringUtils.isEmpty((Collection) result)) {
                    CacheManager.remove(key);
                } else {
                    CacheManager.save(key, result);
                }

                activity.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }
}
