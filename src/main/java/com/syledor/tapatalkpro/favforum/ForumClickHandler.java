/*
 * Grid click handler: guests are sent to the join screen in sign_up mode, and signed-in users get
 * the fragment's action dialog, which offers chat only for forums that have group chat.
 */
package com.syledor.tapatalkpro.favforum;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.tapatalklogin.ObJoinActivity;

class ForumClickHandler implements FavForumAdapter.OnForumClickListener {

    final FavForumFragment listener;

    ForumClickHandler(FavForumFragment f) {
        listener = f;
    }

    public void onForumSelected(TapatalkForum f) {
        if (UserSession.getInstance().isGuest()) {
            ObJoinActivity.startJoin(listener.activity, "sign_up", null);
        } else {
            listener.showActionDialog(f, f.getName(), f.isHasGroupChat());
        }
    }
}
