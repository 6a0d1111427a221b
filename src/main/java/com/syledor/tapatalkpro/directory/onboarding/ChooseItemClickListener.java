/*
 * Routes clicks from the tag grid of ObChooseActivity. A click on the no-data row restarts tag
 * loading, a click on a tag row refreshes the next button, and a header or footer click logs where
 * it came from and opens tag search.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.view.View;
import android.widget.TextView;

import com.syledor.tools.tracking.TapatalkTracker;

class ChooseItemClickListener implements InterestTagAdapter.ItemClickListener{

    final ObChooseActivity activity;

    ChooseItemClickListener(ObChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        int type = activity.tagAdapter.getItemViewType(position);
        // 1002: the no-data row, a click retries loading
        if (type == 1002){
            // The progress view is shown and the list hidden before loadTags starts, so the user
            // sees loading and not the stale no-data row.
            activity.progressLayout.setVisibility(View.VISIBLE);
            activity.recyclerView.setVisibility(View.GONE);
            activity.loadTags();
        }else {
            // The adapter toggles the tag in its selected list before calling this, so the size
            // already counts this click. Zero selected tags disables the button.
            activity.nextButton.setEnabled(activity.tagAdapter.getSelectedTags().size() > 0);
        }

    }

    @Override
    public void onHeaderClick(View view) {
        // A footer click passes its TextView link, so any TextView is logged as Bottom and every
        // other view as Top.
        boolean isBootom = view instanceof TextView;
        TapatalkTracker.getInstance().trackKeyValue
                ("OB_Category Search: Clicked Search Bar", "Position", isBootom ? "Bottom" : "Top");
        activity.openSearchTags();
    }
}
