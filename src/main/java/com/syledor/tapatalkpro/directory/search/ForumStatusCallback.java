/*
 * Receives the result of a forum-status fetch started from the user search screen. It stores the
 * status in ForumStatusManager and closes the progress dialog before deciding what to do next. In
 * direct-chat mode it opens a chat straight away. Otherwise it checks the per-forum invite cache
 * and the login and PM flags on the status, then offers an invite, starts a conversation or
 * private message, shows the no-permission dialog, or asks for login. On error it closes the
 * dialog and shows the message as a toast.
 */
package com.syledor.tapatalkpro.directory.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import androidx.core.app.AppHelpers;

import com.syledor.tapatalkpro.api.ForumEngineTask;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;

import java.util.Iterator;
import java.util.List;

/**
 * host receives every follow-up call; dialog is the spinner shown while the status was fetched;
 * directChat chooses between opening a chat and the invite/PM flow.
 */
class ForumStatusCallback implements ForumEngineTask.ForumStatusCallback {
    final SearchFollowUserActivity host;
    final ProgressDialog dialog;
    final boolean directChat;
    final UserBean user;

    ForumStatusCallback(SearchFollowUserActivity activity, ProgressDialog dialog, boolean dicrectChat, UserBean user) {
        this.host = activity;
        this.dialog = dialog;
        this.directChat = dicrectChat;
        this.user = user;
    }

    @Override
    public void onSuccess(ForumStatus forumStatus) {
        // Stored before any branch so the activity's login_request handler can later look the
        // status up by forum id.
        ForumStatusManager.getInstance().putForumStatus(forumStatus);
        dialog.dismiss();
        if (directChat) {
            host.openChat(user, forumStatus);
        } else {
            Context context = host;
            int fuid = user.getFuid();
            Context applicationContext = context.getApplicationContext();
            // Users who were already invited on this forum are kept in the invite cache
            Object cached = CacheManager.readCache(CacheManager.getCachePath(applicationContext != null
                    ? applicationContext : context) + "/invitecache" + forumStatus.getForumId() + fuid
                    + UserSession.getInstance().getAuid());
            // canInvite stays true unless a cached entry has this fuid. The key joins forum id,
            // fuid and signed-in auid with no separator, so forum 12, fuid 5 and auid 9 read
            // ".../invitecache1259".
            boolean canInvite = true;
            if (cached instanceof List) {
                Iterator iterator = ((List) cached).iterator();
                while (iterator.hasNext()) {
                    UserBean cachedUser = (UserBean) iterator.next();
                    if (cachedUser != null && fuid == cachedUser.getFuid()) {
                        canInvite = false;
                        break;
                    }
                }
            }
            // A user not yet invited and not on Tapatalk gets the invite options when logged in
            // with PM rights, or the no-permission dialog. An invited or Tapatalk user gets a
            // conversation if supported, otherwise a PM. In both branches a forum that is not
            // logged in falls through to the login prompt.
            if (canInvite && !user.isTapaUser()) {
                if (forumStatus.isLogin()) {
                    if (forumStatus.isCanSendPm()) {
                        host.showPmOptions(host, forumStatus, user);
                        return;
                    }
                    host.showNoPermissionDialog();
                    return;
                }
            } else if (forumStatus.isLogin()) {
                if (forumStatus.isCanSendPm()) {
                    if (forumStatus.isSupportConversation()) {
                        AppHelpers.startConversation(host, user, forumStatus, host.trackEventValue);
                    } else {
                        AppHelpers.startPrivateMessage(host, forumStatus, user, host.trackEventValue);
                    }
                } else {
                    host.showNoPermissionDialog();
                }
                return;
            }
            host.showLoginPrompt(forumStatus);
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // The error code is ignored; only the message is shown.
        dialog.dismiss();
        Toast.makeText(host, errorMessage, Toast.LENGTH_LONG).show();
    }
}
