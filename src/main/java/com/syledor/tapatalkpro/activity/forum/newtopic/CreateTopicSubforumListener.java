/*
 * Reacts to a choice in the subforum list. The "add_forum" marker opens the forum search screen. A
 * Subforum becomes the activity's selection, the picker is hidden, and then the activity either
 * loads that forum's status or shows the choice directly.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.content.Intent;
import android.view.View;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.directory.search.TKSearchContainerActivity;

class CreateTopicSubforumListener implements SubforumExpandableAdapter.SubforumSelectListener {
    final CreateTopicActivity activity;

    public void onSelected(Object item) {
        // Checked first because the add-forum row passes this string instead of a Subforum;
        // anything else that is not a Subforum is ignored below.
        if (item instanceof String && "add_forum".equals(item)) {
            Intent intent = new Intent(this.activity.thisActivity, TKSearchContainerActivity.class);
            this.activity.startActivity(intent);
            return;
        }

        if (!(item instanceof Subforum)) {
            return;
        }

        this.activity.selectedSubforum = (Subforum) item;
        this.activity.invalidateOptionsMenu();
        this.activity.subforumSelectView.setVisibility(View.GONE);

        if (this.activity.showAllForums) {
            this.activity.loadSelectedForumStatus();
        } else {
            this.activity.showSelectedSubforum(this.activity.selectedSubforum);
        }
    }

    CreateTopicSubforumListener(CreateTopicActivity createTopicActivity) {
        this.activity = createTopicActivity;
    }
}
