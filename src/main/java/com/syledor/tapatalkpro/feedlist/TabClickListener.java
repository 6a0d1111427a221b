/*
 * Selects a tab by finding the clicked view's tag in the fragment's tab tag list; a tag not in
 * that list gives index -1.
 */
package com.syledor.tapatalkpro.feedlist;

import android.view.View;

class TabClickListener implements View.OnClickListener {

    final ForumDiscussionFragment fragment;

    TabClickListener(ForumDiscussionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.selectTab(fragment.tabTags.indexOf(v.getTag()));
    }
}
