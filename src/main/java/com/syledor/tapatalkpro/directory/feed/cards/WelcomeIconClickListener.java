package com.syledor.tapatalkpro.directory.feed.cards;

import android.view.View;
import android.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ForumToolbarActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Handles the more icon on the welcome message card. A logged-in admin or the forum owner gets a
 * popup menu with edit and dismiss items; every other user, or any host that is not a
 * ForumToolbarActivity, dismisses the card at once through the action handler.
 */
class WelcomeIconClickListener implements View.OnClickListener {
    final WelcomeMessageCardViewHolder holder;
    final View view;
    final CardActionHandler actionHandler;

    WelcomeIconClickListener(WelcomeMessageCardViewHolder holder, View view, CardActionHandler actionHandler) {
        this.holder = holder;
        this.view = view;
        this.actionHandler = actionHandler;
    }

    @Override
    public void onClick(View v) {
        // NO_POSITION means the card is being removed or is not laid out, so there is nothing to
        // dismiss.
        if(holder.getAdapterPosition() == RecyclerView.NO_POSITION){
            return;
        }
        // It stays null outside a ForumToolbarActivity, which always leads to a direct dismiss.
        ForumStatus forumStatus = null;
        if(view.getContext() instanceof ForumToolbarActivity){
            forumStatus = ((ForumToolbarActivity) view.getContext()).getStatus();
        }

        // Admins and owners get a menu; everyone else dismisses the card directly
        if(forumStatus != null && (("admin".equalsIgnoreCase(forumStatus.getUserType()) && forumStatus.isLogin()) || forumStatus.tapatalkForum.isOwner())){
            // The menu is anchored to the card's more icon.
            PopupMenu popupMenu = new PopupMenu(view.getContext(), holder.moreIconView);
            popupMenu.getMenuInflater().inflate(R.menu.welcome_message_pop_up, popupMenu.getMenu());
            // The menu listener keeps this object to reach its view, handler and holder.
            popupMenu.setOnMenuItemClickListener(new WelcomeMenuItemClickListener(this, forumStatus));
            popupMenu.show();
        }else{
            actionHandler.handleCardAction(CardActionName.ForumFeedWelcomeMessageCard_MoreAction, holder.getAdapterPosition());
        }
    }
}
