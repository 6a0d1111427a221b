/*
 * Click handler that opens one chat room. It converts the stored ChatRoomListBean into a BThread
 * and starts ChatRoomChatActivity with that thread, using the adapter's context.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.content.Intent;
import android.view.View;

import com.ralberia.chatsdk.dao.BThread;
import com.syledor.tapatalkpro.chat.ChatRoomChatActivity;
import com.syledor.tapatalkpro.chat.ChatRoomListBean;
import com.syledor.tapatalkpro.forumdb.ChatRoomThreads;

class ChatRoomOpenListener implements View.OnClickListener {
   final PublicProfileAdapter presenter;
   final ChatRoomListBean chatRoom;

   ChatRoomOpenListener(PublicProfileAdapter presenter, ChatRoomListBean chatRoom) {
      this.presenter = presenter;
      this.chatRoom = chatRoom;
   }

   @Override
   public void onClick(View v) {
      BThread thread = ChatRoomThreads.toThread(this.chatRoom);
      Intent intent = new Intent(presenter.context, ChatRoomChatActivity.class);
      // The thread is the only extra, under the key "bthread", so the chat screen finds it under
      // that name.
      intent.putExtra("bthread", thread);
      // The activity is started from presenter.context, which must still be usable when the click
      // arrives.
      presenter.context.startActivity(intent);
   }
}
