/*
 * Static helpers for opening forums and threads, sending simple requests, handling the push token
 * and deciding whether a forum call must sign in first. A forum is found by id in the local
 * repository, then the serialized forum cache, then a network load, and the chosen listener then
 * opens the thread. openThread turns the default option 6 into a concrete mode from the login
 * state and a user setting before building the thread screen. callWithAuthCheck and
 * tryLoginRedirect return false when they have started a sign-in that takes over the call through
 * LoginStatusListener, and true when the caller should go ahead itself.
 */
package com.syledor.tapatalkpro.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.firebase.iid.FirebaseInstanceId;
import com.syledor.tapatalkpro.activity.forum.ForumActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.forum.thread.OpenThreadBuilder;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.settings.ThreadSettings;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.json.ValueConverter;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.syledor.tools.net.net.forum.XmlRpcForumCall;

import java.util.ArrayList;
import java.util.HashMap;

public class ForumOpener {
    public interface ForumCallback {
        void onResult(ApiResponse response);
    }

    /**
     * Reads the whole cached list, appends the forum and writes the list back. There is no check
     * for a forum already present, so the same forum can appear twice.
     */
    static void addCachedForum(Context context, TapatalkForum forum) {
        ArrayList<TapatalkForum> forums = getCachedForums(context);
        forums.add(forum);
        CacheManager.writeObject(CacheManager.getForumCachePath(context), forums);
    }

    /**
     * Sends a POST and does not wait for the result: a null context does nothing, null params
     * become an empty map, and the response goes to an EmptyCallback.
     */
    public static void postRequest(Context context, String url, HashMap<String, Object> params) {
        if (context == null)
            return;
        if (params == null)
            params = new HashMap<String, Object>();
        new NetworkClient(context).post(url, params, new EmptyCallback());
    }

    /**
     * Stops at the first hit: the repository, then the cached list, then a network load whose
     * result reaches the listener through ActivityForumListener.
     */
    private static void openForumById(Activity activity, int forumId, ForumResultListener listener) {
        TapatalkForum forum = ForumRepository.loadForum(forumId);
        if (forum != null) {
            listener.onForumSelected(forum);
            return;
        }

        ArrayList<TapatalkForum> forums = getCachedForums(activity);
        for (int i = 0; i < forums.size(); i++) {
            if (forums.get(i).getId().equals(forumId)) {
                listener.onForumSelected(forums.get(i));
                return;
            }
        }

        // Only a ForumActivity shows a loading state while the network load runs.
        if (activity instanceof ForumActivity)
            ((ForumActivity) activity).showLoading();
        ForumLoader forumLoader = new ForumLoader(activity);
        forumLoader.loadForums(String.valueOf(forumId), new ActivityForumListener(activity, listener));
    }

    /**
     * Registers the Firebase token only when one is available. The send time is stored before
     * registration starts, and any exception is printed and dropped.
     */
    public static void sendByoRegisterToken(Context context, String um) {
        StringUtils.ensureInitialized();
        try {
            FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
            String token = instance.getToken();
            if (!StringUtils.isEmpty(token)) {

                String msg = "sendByoRegisterToken: token = " + token;

                PreferenceUtil.getPrefs(context)
                        .edit()
                        .putLong("byo_last_time_send_register_token_1704", System.currentTimeMillis())
                        .apply();

                PushTokenRegistrar registrar = new PushTokenRegistrar(context);
                registrar.registerToken(token, um);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Never returns null: a missing cache, or a stored object that is not a list, yields a new
     * empty list.
     */
    static ArrayList<TapatalkForum> getCachedForums(Context context) {
        ArrayList<TapatalkForum> forums = new ArrayList<TapatalkForum>();
        String cacheKey = CacheManager.getForumCachePath(context);
        if (CacheManager.isCacheExist(cacheKey)) {
            Object obj = CacheManager.readObject(cacheKey);
            if (obj instanceof ArrayList && obj != null) {
                forums = (ArrayList<TapatalkForum>) obj;
            }
        }
        return forums;
    }

    public static void openThread(Activity activity, Topic topic, ForumStatus status, String title, String action) {
        openThread(activity, topic, status, title, action, 6);
    }

    /**
     * The topic is marked read and its new-post flag is cleared before the mode is chosen or the
     * screen is built.
     */
    public static void openThread(Activity activity, Topic topic, ForumStatus status, String title, String action, int option) {
        status.addReadTopicMark(topic.getId());
        topic.setNewPost(false);
        // Option 6 means choose from settings. When logged in, setting "0" gives 1, "2" gives 7
        // and anything else gives 2; when logged out the result is always 1. For example, a
        // logged-in user with setting "2" opens with option 7.
        if (option == 6) {
            if (status.isLogin()) {
                String settingFilter = ThreadSettings.getOpenThreadMode(activity);
                switch (settingFilter) {
                    case "0":
                        option = 1;
                        break;
                    case "2":
                        option = 7;
                        break;
                    default:
                        option = 2;
                        break;
                }
            } else {
                option = 1;
            }
        }
        OpenThreadBuilder builder = new OpenThreadBuilder(activity, status.getId(), option);
        builder.setTitle(title);
        builder.setFormattedTitle(StringUtils.formatTitle(false, title));
        builder.setAction(action);
        builder.setTopic(topic);
        builder.setTapatalkForum(status.tapatalkForum);
        builder.setSourceType(8);
        builder.open();
    }

    /**
     * Converts the topic's forum id to an int and opens the thread once openForumById has found
     * the forum.
     */
    public static void openTopicForum(Activity activity, Topic topic, String title, String action, int option) {
        int forumId = ValueConverter.toInteger(topic.getTapatalkForumId());
        OpenThreadAction listener = new OpenThreadAction(activity, topic, option, title, action);
        openForumById(activity, forumId, listener);
    }

    /**
     * Same lookup as the overload above, but the listener also carries the quote flag.
     */
    public static void openTopicForum(Activity activity, Topic topic, String title, String from, int option, boolean isQuote) {
        int forumId = ValueConverter.toInteger(topic.getTapatalkForumId());
        OpenQuoteThreadAction listener = new OpenQuoteThreadAction(activity, topic, option, isQuote, title, from);
        openForumById(activity, forumId, listener);
    }

    /**
     * GETs the url and hands the parsed response to the callback. A null context or an empty url
     * does nothing, and a null callback drops the response.
     */
    public static void fetchRemote(Context context, String url, final ForumCallback callback) {
        if (context == null || StringUtils.isEmpty(url))
            return;
        new NetworkClient(context).get(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                if (callback == null)
                    return;
                ApiResponse response = ApiResponse.parse(data);
                callback.onResult(response);
            }
        });
    }

    /**
     * Deletes the Firebase instance id and ignores any failure, then runs ContextRefreshTask on
     * the main looper 3000 ms later. The context must be non-null for getMainLooper.
     */
    public static void resetPushToken(final Context context, final boolean onlyMark) {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (Exception ex) {
        }
        Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(new ContextRefreshTask(context, onlyMark), 3000);
    }


    /**
     * Any exception thrown while deciding is printed and treated as true, so the caller goes ahead
     * with the call.
     */
    public static boolean callWithAuthCheck(Context context, ForumStatus forumStatus, XmlRpcForumCall callMethodEntity, final EngineCallback engineCallback, final TapatalkEngine.CallMethod callMethod) {
        try {
            return tryLoginRedirect(context, forumStatus, callMethodEntity, engineCallback, callMethod);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * True only for a non-null status and a method that is not the authorize function, get_config,
     * sign_in, logout_user or the status URL; a null status gives false.
     */
    public static boolean needsAuthorization(String method, ForumStatus status) {
        return status != null
                && !status.getAuthroizeUserFunction().equals(method)
                && !"get_config".equals(method)
                && !"sign_in".equals(method)
                && !"logout_user".equals(method)
                && !status.getUrl().equals(method);
    }

    /**
     * Signs in at most once per call. The retried flag is set before the user-name
     * check, so an empty name still uses up the one retry. Only forced logins are saved to recent.
     */
    static boolean tryLoginRedirect(Context context, ForumStatus forumStatus, XmlRpcForumCall callMethodEntity, final EngineCallback engineCallback, final TapatalkEngine.CallMethod callMethod) {
        // A sign-in is considered when the user is logged in and the call does not skip login, or
        // when the call forces login.
        if ((forumStatus.isLogin() && !callMethodEntity.isSkipLogin())
                || callMethodEntity.isForceLogin()) {
            if (engineCallback != null && !callMethodEntity.isLoginRetried()) {
                callMethodEntity.setLoginRetried(true);
                if (!StringUtils.isEmpty(forumStatus.tapatalkForum.getUserName())) {
                    ForumSignIn forumSignIn = new ForumSignIn(context, forumStatus, callMethod);
                    forumSignIn.setSaveToRecent(callMethodEntity.isForceLogin());
                    // Returning false tells the caller that LoginStatusListener now holds the
                    // engine callback, the call and the method.
                    forumSignIn.signIn(new LoginStatusListener(engineCallback, callMethodEntity, callMethod));
                    return false;
                }
            }
        }
        return true;
    }
}
