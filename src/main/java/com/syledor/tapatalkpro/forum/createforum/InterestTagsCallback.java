/*
 * Runs when InterestTagLoader delivers tags. It dismisses the progress UI, shows the list, stores
 * the tags on ChooseCategoryActivity and hands the adapter the same tags as plain objects.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.view.View;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.b.account.InterestTagLoader;

import java.util.ArrayList;

class InterestTagsCallback implements InterestTagLoader.TagsCallback {
    final ChooseCategoryActivity activity;

    InterestTagsCallback(ChooseCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTagsLoaded(ArrayList<InterestTag> items) {
        activity.dismissProgress();
        activity.progressLayout.setVisibility(View.GONE);
        activity.recyclerView.setVisibility(View.VISIBLE);
        activity.interestTags = items;
        // The adapter takes an ArrayList<Object>, so the tags go into a new list;
        // activity.interestTags and the adapter's list are separate lists with the same elements.
        ArrayList<Object> interestTerms = new ArrayList<>();
        interestTerms.addAll(activity.interestTags);
        activity.adapter.setItems(interestTerms);
    }
}
