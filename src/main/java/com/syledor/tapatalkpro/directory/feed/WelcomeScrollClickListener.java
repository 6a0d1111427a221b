/*
 * Handles a tap on the new-feed tip: it hides the tip and scrolls the feed so the entry after the
 * header items (welcome, ads, recent forum, forum card) sits at the top.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.view.View;

import com.syledor.tapatalkpro.util.StringUtils;

class WelcomeScrollClickListener implements View.OnClickListener {
    final ProfileFragment owner;

    WelcomeScrollClickListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.mActivity.showNewFeedTip(false, null);
        // indexOf gives -1 for an absent entry, so with none of them present the scroll goes to
        // position 0.
        int index = StringUtils.maxOf(new int[]{
                owner.adapter.getDataList().indexOf("item_welcome"),
                owner.adapter.getDataList().indexOf("item_vip_ads"),
                owner.adapter.getDataList().indexOf("feed_card_recent_forum"),
                owner.adapter.getDataList().indexOf(owner.forumListAction.forumCardData)}
        ) + 1;
        owner.layoutManager.scrollToPositionWithOffset(index, 0);
    }
}
