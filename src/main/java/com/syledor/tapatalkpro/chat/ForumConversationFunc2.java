package com.syledor.tapatalkpro.chat;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;

import rx.functions.Func1;

/**
 * Maps an emitted TapatalkForum to its status fetch for the host activity.
 */
class ForumConversationFunc2 implements Func1 {
    final ChatRoomActivity host;

    ForumConversationFunc2(ChatRoomActivity host) {
        this.host = host;
    }

    @Override
    public Object call(Object o) {
        // The input must be a TapatalkForum, or this cast throws.
        TapatalkForum forum = (TapatalkForum) o;
        return ForumStatusManager.getInstance().fetchStatus(this.host.activity, forum);
    }
}
