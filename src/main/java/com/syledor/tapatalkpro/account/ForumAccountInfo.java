/*
 * Holds a forum's status with the activity it is used from, plus a plain result record of a
 * success flag, a code, an error message and a result url.
 */
package com.syledor.tapatalkpro.account;

import com.syledor.tapatalkpro.bean.ForumStatus;

import app.base.BaseActivity;

public class ForumAccountInfo {
    public ForumStatus forumStatus;
    public BaseActivity session;

    public static class RequestResult {
        public boolean success;
        public int code;
        public String errorMessage;
        public String resultUrl;
    }
}
