/*
 * Builds an account-add request URL from forum and user fields and sends it through NetworkClient,
 * but only while a user session is logged in. The guest, forum-account and defaults helpers each
 * fill in different values and then call addAccount. addAccount appends only the non-empty
 * parameters and always appends a status. On a successful response, the callback appends the forum
 * id to the cached account-id list and stores any returned dynamic_token for that forum in
 * ForumTokenCache.
 */
package com.syledor.tapatalkpro.action.directory;

import android.content.Context;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.ForumTokenCache;
import com.syledor.tapatalkpro.forum.sso.SsoStatus;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.DebugLog;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import java.util.ArrayList;

/**
 * Reports a forum account to the server. On response the forum id is added to the cached
 * account list and the returned dynamic token is stored with
 * {@link ForumTokenCache#saveToken(int, String)}.
 */
public class AccountAdder {

    private Context context;
    private AccountAddListener listener;

    public AccountAdder(Context context) {
        this.context = context;
    }

    /**
     * A guest is sent with uid "0", user name "Guest", empty display name and email, the forum's
     * channel and no post value; its status comes from the forum.
     */
    public void addGuestAccount(TapatalkForum tapatalkForum) {
        addAccount(tapatalkForum.getId().toString(), "0", "Guest",
                "", "", tapatalkForum.getChannel(), 0, tapatalkForum.getSsoStatus());
    }

    /**
     * tokenReg is sent as the channel parameter and alertEmail as the post value.
     */
    public void addForumAccount(TapatalkForum tapatalkForum, String email, String tokenReg, int alertEmail){
        String forumId = tapatalkForum.getId().toString();
        String userId = tapatalkForum.getUserId();
        String userName = tapatalkForum.getUserName();
        String displayName = tapatalkForum.getDisplayName();
        SsoStatus.ErrorStatus ssoStatus = tapatalkForum.getSsoStatus();
        addAccount(forumId, userId, userName, displayName, email, tokenReg, alertEmail, ssoStatus);
    }

    public void addAccountWithDefaults(String forumId, String userId, String userName, String displayName, String channel) {
        String email = "";
        int alertEmail = 0;
        SsoStatus.ErrorStatus ssoStatus;
        // A user id of "0" with an empty or "Guest" user name and no display name counts as a
        // guest and gets SINGIN_REQUIRED; anything else is sent as SSO_SUCCESS_MEMBER. For
        // example, ("0", "Guest", "") gives SINGIN_REQUIRED, while ("0", "member", "") gives
        // SSO_SUCCESS_MEMBER.
        if (userId.equals("0") && (StringUtils.isEmpty(userName) || userName.equals("Guest")) && StringUtils.isEmpty(displayName)) {
            ssoStatus = SsoStatus.ErrorStatus.SINGIN_REQUIRED;
        } else {
            ssoStatus = SsoStatus.ErrorStatus.SSO_SUCCESS_MEMBER;
        }
        addAccount(forumId, userId, userName, displayName, email, channel, alertEmail, ssoStatus);
    }

    public void addAccount(final String fid, final String userId, String userName, String displayName, String email,
                           final String channel, int alertEmail, SsoStatus.ErrorStatus ssoStatus) {
        // Nothing is built or sent, and no callback runs, unless a user session is logged in.
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }

        // An empty user name becomes "Guest", so the username parameter is always appended and the
        // guest trace below also covers this case.
        if (StringUtils.isEmpty(userName)) {
            userName = "Guest";
        }

        StringBuilder stringHelper = new StringBuilder();
        // fid is appended as given, while user name, display name and email are URL-encoded; uid
        // and channel are also appended unencoded.
        stringHelper.append(BaseUrls.buildUrlWithDefaults(context, "https://apis.service.example/api/user/account/add"));
        stringHelper.append("&")
                .append("fid")
                .append("=")
                .append(fid);

        if (!StringUtils.isEmpty(userId)) {
            stringHelper.append("&")
                    .append("uid")
                    .append("=")
                    .append(userId);
        }
        if (!StringUtils.isEmpty(userName)) {
            stringHelper.append("&")
                    .append("username")
                    .append("=")
                    .append(StringUtils.urlEncode(userName));
        }

        if (!StringUtils.isEmpty(displayName)) {
            stringHelper.append("&")
                    .append("display_name")
                    .append("=")
                    .append(StringUtils.urlEncode(displayName));
        }

        if (!StringUtils.isEmpty(channel)) {
            stringHelper.append("&")
                    .append("channel")
                    .append("=")
                    .append(channel);
        }

        if (!StringUtils.isEmpty(email)) {
            stringHelper.append("&")
                    .append("email")
                    .append("=")
                    .append(StringUtils.urlEncode(email));
        }

        // post is sent only for a positive alertEmail; zero or a negative value leaves it out.
        if (alertEmail > 0) {
            stringHelper.append("&")
                    .append("post")
                    .append("=")
                    .append(alertEmail);
        }

        // A null status defaults to SINGIN_REQUIRED, so the status parameter is never omitted.
        if (ssoStatus == null) {
            ssoStatus = SsoStatus.ErrorStatus.SINGIN_REQUIRED;
        }

        stringHelper.append("&")
                .append("status")
                .append("=")
                .append(ssoStatus.value());

        String url = stringHelper.toString();
        DebugLog.log("track_account", "AddAccount : " + fid + " , " + userId + " , " + userName + " , " + displayName);

        if (userName.equals("Guest")) {
            // Logs the com.syledor call frames so that it shows where guest accounts are added
            // from.
            DebugLog.log("track_account", "AddAccount Call : " + getLogTrace());
        }

        NetworkClient networkClient = new NetworkClient(context);
        networkClient.request(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // write to local cache
                Context context = AccountAdder.this.context;
                // fid is parsed here, and the account list is updated only for a positive id with
                // a non-null context.
                int forumIdInt = Integer.valueOf(fid);
                if (context != null && forumIdInt > 0) {
                    ArrayList<Integer> accountList = null;
                    String key = CacheManager.getAccountIdsKey(context);
                    Object objectFromCache;
                    // The cached value is copied and only its Integer elements are kept, so
                    // elements of other types are dropped.
                    if (CacheManager.exists(key) && (objectFromCache = CacheManager.readObject(key)) != null
                            && objectFromCache instanceof ArrayList) {
                        accountList = new ArrayList<>();
                        for (Object obj: (ArrayList<Object>) objectFromCache) {
                            if (obj instanceof Integer) {
                                accountList.add((Integer)obj);
                            }
                        }
                    }

                    // A list that StringUtils.isEmpty reports as empty is discarded, so the write
                    // below happens only for a non-null list that lacks this id. For example, a
                    // cache of [3, 7] with fid "9" writes [3, 7, 9]; a cache of [3, 9] is left
                    // unchanged.
                    if (StringUtils.isEmpty(accountList)) {
                        accountList = null;
                    }

                    if (accountList != null && !accountList.contains(forumIdInt)) {
                        accountList.add(forumIdInt);
                        CacheManager.writeObject(CacheManager.getAccountIdsKey(context), accountList);
                    }
                }

                // record forum token into cache.
                ApiResponse response = ApiResponse.parse(result);
                // The token is stored only for an OK response with a non-empty dynamic_token; a
                // non-numeric fid is ignored through the caught NumberFormatException.
                if (ApiResponse.isOk(response)) {
                    JsonConfigReader jsonConfigReader = new JsonConfigReader(response.getDataObject());
                    String token = jsonConfigReader.getString("dynamic_token", "");
                    if (!StringUtils.isEmpty(token) && !StringUtils.isEmpty(fid)) {
                        try {
                            ForumTokenCache.saveToken(Integer.valueOf(fid), token);
                        } catch (NumberFormatException e) {}
                    }
                }
            }
        });

    }

    /**
     * Returns the com.syledor stack frames, one per line, and leaves out getStackTrace entries.
     */
    private String getLogTrace() {
        // A new Throwable captures the current call stack; only frames whose class name starts
        // with com.syledor are kept, one per line.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        StringBuilder sb = new StringBuilder("");
        for(StackTraceElement ste:trace) {
            if (!(ste.getMethodName().equals("getStackTrace"))) {
                if (ste.getClassName().startsWith("com.syledor")) {
                    sb.append(ste.toString());
                    sb.append("\n");
                }
            }
        }
        return sb.toString();
    }

    public interface AccountAddListener {
    }
}
