/*
 * Receives recommended tags for ObChooseActivity and asks its adapter to redraw each one. Null or
 * empty results do nothing, and updateTag skips tags that are not in the list.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import com.syledor.tapatalkpro.api.InterestTagSearcher;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;

class RecommendedTagsCallback implements InterestTagSearcher.TagsListener{

    final ObChooseActivity activity;

    RecommendedTagsCallback(ObChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTagsLoaded(ArrayList<InterestTag> tags) {
        if (!StringUtils.isEmpty(tags)){
            for (InterestTag tag : tags){
                activity.tagAdapter.updateTag(tag);
            }
        }
    }
}
