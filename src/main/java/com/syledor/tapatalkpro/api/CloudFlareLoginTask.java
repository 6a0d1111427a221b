package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.action.directory.DynamicTokenFetcher;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.ForumRequest;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Signs a user in to one forum: with user name and password through the forum's login function
 * (login or authorize_user), or with the user's app account through sign_in. The forum's session
 * cookies are kept on the ForumStatus by the engine's callback; a success marks the forum logged
 * in and fills the user's id, name and type from the reply.
 */
public class CloudFlareLoginTask extends AbstractEngineCallback {

    public interface LoginListener {
        void onLoginSuccess(ForumStatus forumStatus);

        void onLoginFailed(int errorCode, String errorMessage, String errorUrl);
    }

    private Context context;
    private ForumStatus forumStatus;
    private TapatalkEngine.CallMethod callMethod;
    private LoginListener listener;
    private String registerEmail;
    private String username;
    private int connectTimeout;
    private int readTimeout;

    public CloudFlareLoginTask(Context context, ForumStatus forumStatus, TapatalkEngine.CallMethod callMethod) {
        this.context = context.getApplicationContext();
        this.forumStatus = forumStatus;
        this.callMethod = callMethod;
    }

    /**
     * In seconds; 0 keeps the engine's defaults.
     */
    public void setTimeouts(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * The e-mail address sign_in sends when the call itself gives none.
     */
    public void setRegisterEmail(String registerEmail) {
        this.registerEmail = registerEmail;
    }

    public void setLoginListener(LoginListener listener) {
        this.listener = listener;
    }

    public void signIn(String username, String password, LoginListener listener) {
        login(username, password, true, false, false, false, listener, null);
    }

    /**
     * Signs in with the user's app account, for a forum account that has no stored password.
     */
    public void signInWithoutPassword(String username, LoginListener listener) {
        ssoLogin(username, null, null, false, false, false, null, false, listener, null);
    }

    /**
     * Calls the forum's login function with the user name and password as bytes. "login" also
     * gets the anonymous flag. The password is sent as given (the forum account stores it
     * already prepared). xttToken, when given, is sent as the X-TT header of the login call.
     */
    public void login(String username, String password, boolean savePassword, boolean anonymous,
                      boolean register, boolean silent, LoginListener listener, String xttToken) {
        this.listener = listener;
        this.username = username;
        String method = forumStatus.getAuthroizeUserFunction();
        if (StringUtils.isEmpty(method)) {
            method = "login";
        }
        ArrayList<Object> params = new ArrayList<>();
        params.add(toBytes(username));
        params.add(toBytes(password));
        if ("login".equals(method)) {
            params.add(anonymous);
        }
        send(method, params, xttToken);
    }

    /**
     * Calls sign_in with the app account's token, the forum's dynamic token as code, then e-mail,
     * user name and password; empty values are sent as empty strings. A register call adds the
     * custom register fields as a struct when there are any.
     */
    public void ssoLogin(final String username, final String email, final String password,
                         final boolean register, boolean anonymous, boolean silent,
                         final HashMap<String, Object> customFields, boolean bind,
                         LoginListener listener, final String xttToken) {
        this.listener = listener;
        this.username = username;
        final int forumId = forumStatus.tapatalkForum.getId() == null ? 0 : forumStatus.tapatalkForum.getId().intValue();
        new DynamicTokenFetcher(context, callMethod).fetchToken(forumId, false, new DynamicTokenFetcher.TokenCallback() {
            @Override
            public void onResult(boolean success, String token, boolean readFromCache, String msg) {
                if (!success) {
                    notifyFailure(0, msg, "");
                    return;
                }
                ArrayList<Object> params = new ArrayList<>();
                params.add(toBytes(UserSession.getInstance().getToken()));
                params.add(toBytes(token));
                params.add(toBytes(StringUtils.isEmpty(email) ? registerEmail : email));
                params.add(toBytes(username));
                params.add(toBytes(password));
                if (register && customFields != null && !customFields.isEmpty()) {
                    params.add(customFields);
                }
                send("sign_in", params, xttToken);
            }
        });
        if (forumId <= 0) {
            // The token fetcher answers nothing for a forum without an id.
            notifyFailure(0, "", "");
        }
    }

    private void send(String method, ArrayList<Object> params, String xttToken) {
        ForumRequest request = new ForumRequest(this, forumStatus, context, null);
        request.setTimeouts(connectTimeout, readTimeout);
        request.call(method, params, xttToken, callMethod);
    }

    @Override
    public void onResponse(EngineResponse response) {
        Object result = response == null ? null : response.getResponse(true);
        if (response != null && response.isSuccess() && result instanceof HashMap) {
            MapConfigReader reader = new MapConfigReader((HashMap) result);
            forumStatus.setLogin(true);
            forumStatus.loginExpire = false;
            forumStatus.updateLoginResult((HashMap) result);
            String userId = reader.getString("user_id", "");
            if (!StringUtils.isEmpty(userId)) {
                forumStatus.tapatalkForum.setUserId(userId);
            }
            String name = reader.getString("login_name", reader.getString("username", ""));
            if (StringUtils.isEmpty(name)) {
                name = username;
            }
            if (!StringUtils.isEmpty(name)) {
                forumStatus.tapatalkForum.setUserName(name);
            }
            String displayName = reader.getString("username", "");
            if (!StringUtils.isEmpty(displayName)) {
                forumStatus.tapatalkForum.setDisplayName(displayName);
            }
            if (listener != null) {
                listener.onLoginSuccess(forumStatus);
            }
            return;
        }
        forumStatus.setLogin(false);
        String message = response == null ? "" : response.getErrorMessage();
        if (result instanceof HashMap) {
            String resultText = new MapConfigReader((HashMap) result).getString("result_text", "");
            if (!StringUtils.isEmpty(resultText)) {
                message = resultText;
            }
        }
        notifyFailure(response == null ? 0 : response.getResultReason(), message,
                response == null ? "" : response.getResultUrl());
    }

    private void notifyFailure(int code, String message, String url) {
        if (listener != null) {
            listener.onLoginFailed(code, message, url);
        }
    }

    /**
     * Applies a forum account the service sent for this user (TT-User-Info): its user id, name,
     * display name and type. With login, the forum is marked logged in; a prefetch only fills the
     * account and leaves the login state as it is.
     */
    public static void updateForumAccount(Context context, JsonConfigReader reader, ForumStatus forumStatus,
                                          boolean login, boolean prefetch) {
        if (reader == null || forumStatus == null) {
            return;
        }
        String userId = reader.getString("uid", reader.getString("user_id", ""));
        if (!StringUtils.isEmpty(userId)) {
            forumStatus.tapatalkForum.setUserId(userId);
        }
        String name = reader.getString("username", "");
        if (!StringUtils.isEmpty(name)) {
            forumStatus.tapatalkForum.setUserName(name);
        }
        String displayName = reader.getString("display_name", "");
        if (!StringUtils.isEmpty(displayName)) {
            forumStatus.tapatalkForum.setDisplayName(displayName);
        }
        String userType = reader.getString("user_type", "");
        if (!StringUtils.isEmpty(userType)) {
            forumStatus.setUserType(userType);
        }
        if (login && !prefetch) {
            forumStatus.setLogin(true);
            forumStatus.loginExpire = false;
        }
    }

    private static byte[] toBytes(String text) {
        if (text == null) {
            return new byte[0];
        }
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }
}
