/*
 * Handles the two items of the welcome card's popup menu. Edit opens group management for the
 * forum's id; dismiss sends the same card action that users who are not admins or owners trigger
 * directly.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.forum.createforum.ManageGroupActivity;
import com.tapatalk.kontrolkalemicomforum.R;

class WelcomeMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final WelcomeIconClickListener iconListener;
    final ForumStatus status;

    WelcomeMenuItemClickListener(WelcomeIconClickListener iconListener, ForumStatus status) {
        this.iconListener = iconListener;
        this.status = status;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit_welcome_message:
                // The card's view context is cast to Activity to start the screen.
                ManageGroupActivity.start((Activity) iconListener.view.getContext(), status.getId());
                break;
            case R.id.dismiss:
                // The position is read when the item is picked, not when the menu was opened.
                iconListener.actionHandler.handleCardAction(CardActionName.ForumFeedWelcomeMessageCard_MoreAction, iconListener.holder.getAdapterPosition());
        }
        // True is returned for every item, including ones not matched above, so each click counts
        // as handled.
        return true;
    }
}
