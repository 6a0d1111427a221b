/*
 * Checks a forum's CMS configuration through ForumVerifier and, on success, builds an open
 * ForumStatus, hands it to the caller and logs a session. login stores the callback and starts the
 * check. The listener then either calls createForumStatus, onLoggedIn and PostSessionLogger in
 * that order, or reports failure with an empty message. createForumStatus replaces the shared
 * forumStatus field on every call.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.b.logging.PostSessionLogger;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;

import app.base.BaseActivity;

public class CmsForumOpener {
   private BaseActivity context;
   private TapatalkForum tapatalkForum;
    private CmsForumOpener.LoginCallback callback;
    private ForumStatus forumStatus;

    public interface LoginCallback{
        void onLoggedIn(ForumStatus forumStatus);
        void onLoginFailed(String msg);
    }

    public CmsForumOpener(BaseActivity context, TapatalkForum tapatalkforum) {
        this.context = context;
        this.tapatalkForum = tapatalkforum;
    }

    /**
     * Creates the status with an empty third argument and marks it open; the status is kept in the
     * field so the login listener and the session logger read the same instance.
     */
    public ForumStatus createForumStatus() {
        forumStatus = ForumStatus.initialForumStatus(context, tapatalkForum, "");
        forumStatus.setIsOpen(true);
        return forumStatus;
    }

    public void login(final LoginCallback callback){
        this.callback = callback;
        ForumVerifier forumVerifier = new ForumVerifier(context, tapatalkForum, new ForumVerifier.CmsConfigListener() {
            @Override
            public void onResult(boolean success) {
                if(success){
                    // The return value is ignored, so this must run before onLoggedIn, which reads
                    // the forumStatus field this call has just set.
                    createForumStatus();
                    // Success and failure both use the callback captured for this call.
                    callback.onLoggedIn(forumStatus);
                    // The session is logged only after the caller has been told of the success.
                    PostSessionLogger loggerTask = new PostSessionLogger(context, forumStatus);
                    loggerTask.logSession(false,false,true);
                }else {
                    // A failed check always passes an empty message, so callers cannot show a
                    // reason.
                    callback.onLoginFailed("");
                }
            }
        });
        forumVerifier.checkCmsConfig();
    }

}
