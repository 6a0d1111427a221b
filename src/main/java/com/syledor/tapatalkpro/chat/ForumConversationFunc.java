/*
 * Rx mapping function that turns an emitted TapatalkForum into the forum-status result fetched
 * through ForumStatusManager, using the chat room activity held as presenter.
 */
package com.syledor.tapatalkpro.chat;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;

import rx.functions.Func1;

class ForumConversationFunc implements Func1 {

    final ChatRoomActivity presenter;

    ForumConversationFunc(ChatRoomActivity presenter) {
        this.presenter = presenter;
    }

    @Override
    public Object call(Object o) {
        TapatalkForum tapatalkForum = (TapatalkForum) o;
        return ForumStatusManager.getInstance().fetchForumStatus(presenter.activity, tapatalkForum);
    }
}
