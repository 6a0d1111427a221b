/*
 * Resolves the group chat thread for a forum id, from the local DAO store or from the server, and
 * emits it once for ThreadUsersLoader.loadUsers. The chat id built by ChatManager serves both as
 * the local key and in the room URL, and server answers arrive through ThreadFetchListener.
 */
package com.syledor.tapatalkpro.account;

import android.content.Context;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.api.RoomListLoader;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.request.ServiceUrls;

import rx.Observable;
import rx.Subscriber;

class ThreadOnSubscribe implements Observable.OnSubscribe<BThread> {

    final int forumId;

    final ThreadUsersLoader loader;

    ThreadOnSubscribe(ThreadUsersLoader loader, int forumId) {
        this.loader = loader;
        this.forumId = forumId;
    }

    @Override
    public void call(Subscriber<? super BThread> subscriber) {

        String chatId = ChatManager.getInstance().buildForumGroupChatId(forumId);
        BThread thread =
                DaoCore.fetchEntity(BThread.class, chatId);

        // a stored thread of a favorite forum is used as is, everything else is fetched from the server
        if (thread != null && !StringUtils.isEmpty(thread.getType())) {

            Context context = loader.context;

            // A forum missing from ForumRepository counts as not favorite, so its thread is
            // fetched from the server again.
            TapatalkForum forum = ForumRepository.loadForum(forumId);

            boolean isFav = forum != null && forum.isFavorite();

            if (isFav) {
                subscriber.onNext(thread);
                subscriber.onCompleted();
                return;
            }
        }

        new RoomListLoader(loader.context).loadSingleRoom(
                ServiceUrls.listRoomUrl(
                        loader.context,
                        chatId),
                new ThreadFetchListener(this, subscriber));
    }
}
