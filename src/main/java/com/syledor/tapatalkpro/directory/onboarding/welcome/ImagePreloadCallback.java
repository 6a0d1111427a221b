/*
 * Receives interest tags loaded for the welcome screen and asks ImageLoader to fetch each tag's
 * image with no target view; nothing else is done with the list.
 */
package com.syledor.tapatalkpro.directory.onboarding.welcome;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.b.account.InterestTagLoader;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.ImageLoader;

import java.util.ArrayList;

class ImagePreloadCallback implements InterestTagLoader.TagsCallback {

    ImagePreloadCallback(GuidanceWelcomeFragment guidanceWelcomeFragment) {

    }

    @Override
    public void onTagsLoaded(ArrayList<InterestTag> tagItems) {
        // A null or empty list ends the call with nothing requested.
        if (StringUtils.isEmpty(tagItems)) {
            return;
        }

        // Preload the image of every tag that has one
        try {
            // One try wraps the whole loop, so an exception on one tag stops the requests for
            // every tag after it.
            for (InterestTag tagItem : tagItems) {
                if (StringUtils.isEmpty(tagItem.getImgUrl())) {
                    continue;
                }
                ImageLoader.load(tagItem.getImgUrl(), null);
            }

        } catch (Exception ex) {
        }
    }
}
