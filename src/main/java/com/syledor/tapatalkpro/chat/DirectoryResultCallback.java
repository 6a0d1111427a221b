/*
 * Passes ForumListFetcher's result on to the deferred that ChatRoomJoiner waits on for the chat's
 * forum.
 */
package com.syledor.tapatalkpro.chat;

import com.syledor.tapatalkpro.action.directory.ForumListFetcher;
import com.syledor.tapatalkpro.bean.TapatalkForum;

import java.util.ArrayList;

import org.jdeferred.Deferred;

 class DirectoryResultCallback implements ForumListFetcher.ForumListCallback {
    final Deferred deferred;

    DirectoryResultCallback(ChatRoomJoiner parent, Deferred deferred) {
        this.deferred = deferred;
    }

    @Override
    public void onForumsLoaded(ArrayList<TapatalkForum> forums) {
        // A null or empty list rejects with "fail"; otherwise only the first forum is used, even
        // when several come back.
        if (forums == null || forums.size() == 0) {
            deferred.reject("fail");
        } else {
            TapatalkForum forum = forums.get(0);
            deferred.resolve(forum);
        }
    }
}
