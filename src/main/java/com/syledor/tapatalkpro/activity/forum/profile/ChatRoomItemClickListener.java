/*
 * Click handler for the follow control on a chat room row. It keeps the room and the row's view
 * holder, and on each click it asks the owning PublicProfileAdapter to toggle following for that
 * room.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.view.View;

import com.syledor.tapatalkpro.chat.ChatRoomListBean;
import com.syledor.tapatalkpro.directory.search.RecommendedGroupViewHolder;

class ChatRoomItemClickListener implements View.OnClickListener{
    final PublicProfileAdapter presenter;
    final ChatRoomListBean chatRoom;
    final RecommendedGroupViewHolder holder;

    ChatRoomItemClickListener(PublicProfileAdapter presenter, ChatRoomListBean chatRoom, RecommendedGroupViewHolder holder) {
        this.presenter = presenter;
        this.chatRoom = chatRoom;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The button is fetched from the holder when the click happens, so the view passed is
        // whatever that holder shows at that moment.
        presenter.toggleFollow(this.chatRoom, this.holder.getFollowButton());
    }
}
