/*
 * Once InterestTagLoader delivers tags, turns ObChooseActivity's recycler into a grid whose column
 * count comes from resources. It replaces every item decoration with a single ForumGridDecoration,
 * hides the progress layout and shows the list. It then fills the adapter with the selected tags
 * followed by the loaded ones. It writes straight into the activity's fields, so the activity must
 * have set recyclerView, progressLayout and tagAdapter before starting the load.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.b.account.InterestTagLoader;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.view.ForumGridDecoration;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

class TagsLoadCallback implements InterestTagLoader.TagsCallback {
    /**
     * Holds the activity strongly for as long as the loader keeps this callback.
     */
    final ObChooseActivity activity;

    TagsLoadCallback(ObChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTagsLoaded(ArrayList<InterestTag> tags) {
        int minus = (activity.getResources().getDisplayMetrics().widthPixels > activity.getResources().getDisplayMetrics().heightPixels) ? activity.getResources().getDisplayMetrics().heightPixels : 0;
        // 12 dp converted to pixels, used as the gap between grid cells.
        int spaceing = StringUtils.dpToPx(activity, 12);

        activity.getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
        int spanCount = activity.getResources().getInteger(R.integer.favforum_columns);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);
        // Per-item span sizes come from TagSpanSizeLookup, which is given the same spanCount as
        // the grid.
        layoutManager.setSpanSizeLookup(new TagSpanSizeLookup(activity, spanCount));
        activity.recyclerView.setLayoutManager(layoutManager);
        activity.recyclerView.setAdapter(activity.tagAdapter);

        RecyclerView forumsRecyclerView = activity.recyclerView;

        if (forumsRecyclerView != null) {
            // Removes all existing decorations first, so that a reload through loadTags does not
            // stack spacing on top of earlier spacing.
            while (forumsRecyclerView.getItemDecorationCount() > 0) {
                try {
                    forumsRecyclerView.removeItemDecorationAt(0);
                } catch (Exception ignored) {
                }
            }
            ForumGridDecoration gridDecoration = new ForumGridDecoration();
            gridDecoration.setSpanCount(spanCount);
            gridDecoration.setSpacing(spaceing);
            gridDecoration.setOrientation(LinearLayoutManager.VERTICAL);

            forumsRecyclerView.addItemDecoration(gridDecoration);
            // Padding is cleared because the spacing now comes from the decoration.
            forumsRecyclerView.setPaddingRelative(0, 0, 0, 0);
        }


        activity.progressLayout.setVisibility(View.GONE);
        activity.recyclerView.setVisibility(View.VISIBLE);
        // A null or empty result leaves the adapter in its loading state and keeps the previous
        // loadedTags.
        if (StringUtils.isEmpty(tags)) {
            activity.tagAdapter.setLoading(true);
        } else {
            activity.tagAdapter.setLoading(false);
            // loadedTags now points at the loader's own list, and the adapter gets a new list with
            // selectedTags first.
            activity.loadedTags = tags;
            ArrayList<InterestTag> list = new ArrayList<>();
            list.addAll(activity.selectedTags);
            list.addAll(activity.loadedTags);
            activity.tagAdapter.setTags(list);
        }
    }
}
