/*
 * Throttles and sends a new-session log call for one forum. logSession checks a per-forum time in
 * shared preferences and stops if the last log was under 30 minutes ago. When the status has no
 * user id, it checks the user through UserService at most once a week before logging.
 * logNewSession builds the session URL and then sends the register token.
 */
package com.syledor.tapatalkpro.b.logging;

import android.content.Context;
import android.content.SharedPreferences;

import app.support.text.helper.StringHelper;
import app.base.BaseActivity;

import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.account.UserService;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.request.ServiceUrls;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Logs a new post session for a forum, at most once every 30 minutes unless forced.
 */

public class PostSessionLogger {

    public Context context;
    public ForumStatus forumStatus;

    /**
     * Once logSessionWithFlag sets this flag, it stays on the instance, so later logSession calls
     * also skip the 30-minute check until it is set to false again.
     */
    private boolean forceLog = false;

    public PostSessionLogger(Context context, ForumStatus forumStatus) {
        this.context = context;
        this.forumStatus = forumStatus;
    }

    private void logNewSession(boolean isNewTopic, boolean isAttach,
                               boolean isVerified) {
        TapatalkForum tapatalkForum = forumStatus.tapatalkForum;
        // The flag is 1 only for an unverified forum that StringUtils.isFlaggedForum marks. A
        // verified forum sends 0.
        String forumFlag = "0";
        if (isVerified) {
            forumFlag = "0";
        } else {
            if (StringUtils.isFlaggedForum(context, tapatalkForum)) {
                forumFlag = "1";
            } else {
                forumFlag = "0";
            }
        }
        //logging
        ForumOpener.fetchRemote(context, ServiceUrls.newSessionUrl(context,
                tapatalkForum.getId().toString(),
                forumFlag,
                tapatalkForum.getUserId(),
                tapatalkForum.getUserNameOrDisplayName(),
                isNewTopic ? "1" : "0",
                isAttach ? "1" : "0"), null);

        ForumOpener.sendByoRegisterToken(context, tapatalkForum.getUserId());
    }

    public void logSession(boolean isNewTopic, boolean isAttach,
                           boolean isVerified) {
        SharedPreferences sharedPreferences = PreferenceUtil.getPreferences(context);
        if (!forceLog) {
            // If reading the stored time throws, the exception is swallowed and the method
            // continues as if the window had passed.
            try {
                // A missing value reads as 0, so a forum that has never been logged passes the
                // check.
                long logSessionTime = sharedPreferences.getLong(forumStatus.tapatalkForum.getId() + "forum_new_session_log_time_", 0L);
                // 30 * 60 * 1000 is 1,800,000 ms. A last log 10 minutes ago (600,000 ms) returns
                // here without logging.
                if (System.currentTimeMillis() - logSessionTime < 30 * 60 * 1000) {
                    return;
                }
            } catch (Exception e) {
            }
        }

        // The key written here is the same one the check above reads, and it is written before any
        // user lookup or request.
        StringHelper.putCurrentTime(sharedPreferences.edit(), forumStatus.tapatalkForum.getId() + "forum_new_session_log_time_");
        try {
            if (forumStatus.getUserId() == null || forumStatus.getUserId().equals("")) {
                boolean isNeedForceCheck = false;
                long forceCheckTime = sharedPreferences.getLong("fourm_uid_stored_time_" + forumStatus.tapatalkForum.getId(), 0L);
                long checkTime = System.currentTimeMillis();
                // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, which still fits in an int. With no
                // stored time the value is 0, so the first check passes.
                if ((checkTime - forceCheckTime) > (7 * 24 * 60 * 60 * 1000)) {
                    isNeedForceCheck = true;
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putLong("fourm_uid_stored_time_" + forumStatus.tapatalkForum.getId(), checkTime);
                    editor.commit();
                }

                if (isNeedForceCheck) {
                    // The context must be a BaseActivity. Any other context throws a
                    // ClassCastException, which the outer catch prints, and no session is logged.
                    UserService service = new UserService((BaseActivity) context, forumStatus);
                    Observable<UserService.UserInfoResult> observable = service.getUserInfo(forumStatus.tapatalkForum.getUserNameOrDisplayName(), forumStatus.getUserId());
                    // The lookup runs on the io scheduler and its result is handled on the main
                    // thread. The session is logged only when the result reports success, and
                    // errors are dropped.
                    observable.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(Object o) {
                                    if (((UserService.UserInfoResult) o).success) {
                                        logNewSession(isNewTopic, isAttach, isVerified);
                                    }
                                }
                            });
                } else {
                    // Within the weekly window, an empty user id is logged without a lookup.
                    logNewSession(isNewTopic, isAttach, isVerified);
                }
            } else {
                logNewSession(isNewTopic, isAttach, isVerified);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logSessionWithFlag(boolean isNewTopic, boolean isAttach, boolean isVerified, boolean forceLog) {
        this.forceLog = forceLog;
        logSession(isNewTopic, isAttach, isVerified);
    }
}
