/*
 * Runs the Tapatalk ID account flows: silent sign-up, social sign-in, account sign-up and normal
 * sign-in. Each flow sends its request, passes the response to processResponse, then calls
 * trackSignInResult and finally the caller's SignInCallback. processResponse stores the user
 * session, preferences, onboarding forums and default tab, and sets the instance fields newUser
 * and errorMessage, so it must run before tracking reads newUser. Static methods end onboarding or
 * profile login by saving the chosen tags, forums and followees and then starting the next screen.
 */
package com.syledor.tapatalkpro.ics.tapatalkid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.api.RegisterRequest;
import com.syledor.tapatalkpro.api.SilentRegister;
import com.syledor.tapatalkpro.api.SignInHelper;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.ForumTokenCache;
import com.syledor.tapatalkpro.directory.onboarding.OnboardingForumCache;
import com.syledor.tapatalkpro.directory.onboarding.OnboardingManager;
import com.syledor.tapatalkpro.directory.onboarding.OnboardingPrefs;
import com.syledor.tapatalkpro.directory.tapatalklogin.ObJoinActivity;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.DebugLog;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import common.text.builder.util.StringHelper;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class TapatalkIdSignHelper {

    /**
     * Holds the application context rather than the one passed in, so callbacks that arrive later
     * use it for resources, preferences and toasts without referring to the caller's activity.
     */
    private Context context;

    public TapatalkIdSignHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A logged-in user goes straight to the account entry screen, which is brought to the top of
     * the stack, and the onboarding screens are finished. Anyone else gets a silent sign-up with
     * no pre-token behind a progress indicator. A failure shows a retry dialog; on success this
     * code only hides the progress.
     */
    public static void startAccountEntry(Activity activity) {
        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, AccountEntryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            OnboardingManager.getInstance().finishAll();
        } else {
            final Activity activityRef = activity;
            final TapatalkIdSignUtil signUtil = new TapatalkIdSignUtil(activityRef);
            signUtil.showProgress();
            SignInCallback callback = new SignInCallback() {
                @Override
                public void onSignInResult(boolean success, ApiResponse response) {
                    signUtil.hideProgress();

                    if (!success) {
                        // No dialog is built for an activity that is already finishing, because it
                        // could no longer be shown there.
                        if (!activityRef.isFinishing()) {
                            new AlertDialog.Builder(activityRef)
                                    .setTitle(R.string.opps)
                                    .setMessage(R.string.ob_silent_register_network_err_tip)
                                    .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Retrying re-enters the whole method, so the login
                                            // state is checked again before another silent sign-up
                                            // is tried.
                                            TapatalkIdSignHelper.startAccountEntry(activityRef);
                                        }
                                    })
                                    .create().show();
                        }
                    }
                }
            };
            new TapatalkIdSignHelper(activityRef).silentSignUp(null, new TapatalkIdSignCallback(callback, activityRef));
        }
    }

    /**
     * The pre-token is handed to SilentRegister unchanged and may be null, as startAccountEntry
     * passes. This is the only flow that checks for a null callback; the other flows call theirs
     * directly.
     */
    public void silentSignUp(String preToken, final SignInCallback callback) {
        SilentRegister silentRegister = new SilentRegister(context);
        final TIDSignActionType actionType = TIDSignActionType.SILENT_SIGNUP;
        DebugLog.info("track_account", "Helper - StartSilentJoin");
        silentRegister.register(preToken, new SilentRegister.RegisterCallback() {
            @Override
            public void onResult(ApiResponse response) {
                DebugLog.info("track_account", "Helper - StartSilentJoin - Callback");
                // processResponse must run first, because trackSignInResult reads the newUser
                // field it may set. For SILENT_SIGNUP that field is left unchanged, but tracking
                // ignores this action anyway.
                boolean result = processResponse(TapatalkIdSignHelper.this, response, actionType);
                trackSignInResult(actionType, newUser);
                if (callback != null) {
                    callback.onSignInResult(result, response);
                }
            }
        });
    }

    /**
     * Only FACEBOOK_CONNECT and GOOGLE_CONNECT send a request. Any other action type returns
     * without a request and without calling the callback, so a caller waiting on that callback
     * would get no answer. A null actionType throws at the equals call.
     */
    public void socialSignIn(String token, final String email, final TIDSignActionType actionType,
                             String userName, Uri avatar, boolean listen_emails, final SignInCallback callback) {

        if (actionType.equals(TIDSignActionType.FACEBOOK_CONNECT) ||
                actionType.equals(TIDSignActionType.GOOGLE_CONNECT)) {
            SignInHelper signIn = new SignInHelper(context);
            SignInHelper.SignInCallback signInCallback = new SignInHelper.SignInCallback() {
                @Override
                public void onSignInResponse(ApiResponse response) {
                    DebugLog.info("track_account", "Helper - OAuthSignin - Callback");
                    boolean result = processResponse(TapatalkIdSignHelper.this, response, actionType);
                    trackSignInResult(actionType, newUser);
                    callback.onSignInResult(result, response);
                }
            };
            DebugLog.info("track_account", "Helper - StartOAuthSignin");
            StringUtils.log("Start OAuth Sign", "email", email, "action", actionType.toString());
            signIn.signInWithSocial(actionType, token, email, userName, avatar, listen_emails, signInCallback);
        }
    }

    /**
     * Registers a new account from user name, email, password and an optional avatar. A successful
     * response always marks the user as new in processResponse. The callback must not be null.
     */
    public void signUpWithAccount(String userName, String email, String password, Uri avatar,
                                  final SignInCallback callback) {
        final TIDSignActionType actionType = TIDSignActionType.SIGN_UP;
        DebugLog.info("track_account", "Helper - StartAuSignUp");
        StringUtils.log("Start Au Sign Up", "email", email);
        RegisterRequest registerRequest = new RegisterRequest(context);
        registerRequest.register(userName, email, password, avatar, new RegisterRequest.RegisterCallback() {
            @Override
            public void onResult(ApiResponse response) {
                DebugLog.info("track_account", "Helper - StartSignUp - Callback");
                boolean result = processResponse(TapatalkIdSignHelper.this, response, actionType);
                trackSignInResult(actionType, newUser);
                callback.onSignInResult(result, response);
            }
        });
    }


    /**
     * Signs in with user name or email and password. A success marks the user as not new and later
     * asks onboarding to confirm the user info. The callback must not be null.
     */
    public void normalSignIn(String userName, String email, String password, final SignInCallback callback) {
        final TIDSignActionType actionType = TIDSignActionType.SIGN_IN;
        DebugLog.info("track_account", "Helper - StartNormalSignIn");
        StringUtils.log("Start Normal Sign In", "email", email);
        SignInHelper signIn = new SignInHelper(context);
        SignInHelper.SignInCallback signInCallback = new SignInHelper.SignInCallback() {
            @Override
            public void onSignInResponse(ApiResponse response) {
                DebugLog.info("track_account", "Helper - StartNormalSignIn - Callback");
                boolean result = processResponse(TapatalkIdSignHelper.this, response, actionType);
                trackSignInResult(actionType, newUser);
                callback.onSignInResult(result, response);
            }
        };
        signIn.signIn(userName, email, password, signInCallback);
    }

    /**
     * Written only by processResponse on success: true for SIGN_UP, false for SIGN_IN, and for
     * social actions the server's "is_register" flag. It starts false and keeps its last value for
     * SILENT_SIGNUP.
     */
    private boolean newUser;
    /**
     * Reset to the network error text on every processResponse call, then replaced by the server's
     * description or a formatted error code.
     */
    private String errorMessage;

    /**
     * Returns true only for a non-null response whose status is OK. That path saves the session
     * and settings. The failure paths only set errorMessage, log, and show it as a toast.
     */
    private static boolean processResponse(TapatalkIdSignHelper helper, ApiResponse response,
                                           TIDSignActionType action) {

        Resources res = helper.context.getResources();
        // This default is the message the toast shows when the response is null.
        helper.errorMessage = res.getString(R.string.network_error);

        if (response != null) {
            if (response.isStatusOk()) {

                DebugLog.info("track_account", "Sign Success");

                UserSession userSession = UserSession.getInstance();
                DebugLog.debug("vip", "login to save vip");
                userSession.saveUserInfo(response.getDataObject(), true);

                JsonConfigReader configReader = new JsonConfigReader(response.getDataObject());

                if (action == TIDSignActionType.SIGN_UP) {
                    helper.newUser = true;
                } else if (action == TIDSignActionType.SIGN_IN) {
                    helper.newUser = false;
                } else if (action == TIDSignActionType.FACEBOOK_CONNECT ||
                        action == TIDSignActionType.GOOGLE_CONNECT) {
                    // A missing "is_register" key counts as a new registration, because the
                    // default is true.
                    helper.newUser = configReader.getBoolean("is_register", true);
                }

                if (action == TIDSignActionType.SIGN_IN) {
                    OnboardingPrefs.getPreferences().edit()
                            .putBoolean("check_confirm_userinfo", true).apply();
                }

                // save information
                SharedPreferences sp = PreferenceUtil.getAppPreferences(helper.context);
                SharedPreferences.Editor editor = sp.edit();

                editor.putString("tapatalkid_login_type", action.toString());

                // The new-user flag is only ever set to true here, never cleared, so a value
                // stored by an earlier sign-up stays.
                if (helper.newUser || action == TIDSignActionType.SIGN_UP
                        || action == TIDSignActionType.SILENT_SIGNUP) {
                    editor.putBoolean("newuser_for_tapatalk", true);
                }

                JSONObject data = response.getDataObject();
                // Forums in the response are handed to the onboarding forum cache. A response
                // without a "forums" key leaves that cache untouched.
                if (data != null && data.has("forums")) {
                    JSONArray jsonArray = data.optJSONArray("forums");
                    OnboardingForumCache.getInstance().parseForums(helper.context, jsonArray);
                }
                // Maps the server's target tab to a saved default tab. For example "auprofile"
                // becomes "tab_me" and "follow" becomes "tab_home". A missing or unknown value
                // falls back to "tab_feed", the same as "feed".
                String tab = configReader.getString("target_tab", "");
                if ("feed".equals(tab)) {
                    PreferenceUtil.saveDefaultTab(helper.context, "tab_feed");
                } else if ("notification".equals(tab)) {
                    PreferenceUtil.saveDefaultTab(helper.context, "tab_notification");
                } else if ("auprofile".equals(tab)) {
                    PreferenceUtil.saveDefaultTab(helper.context, "tab_me");
                } else if ("follow".equals(tab)) {
                    PreferenceUtil.saveDefaultTab(helper.context, "tab_home");
                } else {
                    PreferenceUtil.saveDefaultTab(helper.context, "tab_feed");
                }

                // Flags a local account sync and clears the onboarding followed-forum list and the
                // registration counter, all in the same editor as the login type.
                editor.putBoolean("should_sync_local_account", true);
                editor.remove("onboarding_followed_fids");
                editor.remove("register_ttid_times");

                // The app-preferences edits are committed together here. The onboarding and
                // account preferences are separate stores and are applied on their own.
                editor.apply();
                PreferenceUtil.getAccountPreferences(helper.context).edit().
                        remove("tapatalk_user_sign_out").apply();
                ForumTokenCache.clear();

                return true;

            } else {

                // error
                String customError = response.getDescription();
                // The server's own description wins. Otherwise the localized template is filled
                // with the lowercased action name, the code and the server; for example a failed
                // SIGN_UP with code 500 gives "sign_up" and "500". If formatting throws, the
                // network error text stays.
                if (!StringUtils.isEmpty((CharSequence) customError)) {
                    helper.errorMessage = customError;
                } else {
                    try {
                        String errorServer = response.getServer();
                        int code = response.getCode();
                        helper.errorMessage = res.getString(R.string.tk_api_error_param,
                                action.name().toLowerCase(), String.valueOf(code), errorServer);
                    } catch (Exception ignored) {
                    }
                }
                // The log line always uses the raw description, code and server, even when the
                // toast shows the formatted message instead.
                String d = "Helper - ParseResult - Response is failed, description is ";
                String errorDetail = StringHelper.builder(d).append(response.getDescription()).append
                        (", errorCode=").append(response.getCode()).append(", ser=")
                        .append(response.getServer()).toString();
                DebugLog.error("track_account", errorDetail);
                StringUtils.log(errorDetail);
                StringUtils.showToast(helper.context, helper.errorMessage);
                return false;
            }
        } else {
            StringUtils.showToast(helper.context, helper.errorMessage);
            DebugLog.error("track_account", "Helper - ParseResult - Response is Null");
            StringUtils.log("No response - " + action.name());
            return false;
        }
    }

    /**
     * Saves the onboarding choices and then leaves onboarding. With skip set it goes through
     * startAccountEntry. Otherwise a registered user enters the main page, and an unregistered one
     * is sent to the join screen with the "end_onboarding" function.
     */
    public static void finishOnboarding(Activity activity, ArrayList<InterestTag> selectedTags,
                                        ArrayList<TapatalkForum> selectedForums, ArrayList<UserBean> users,
                                        boolean skip) {


        // An empty tag list skips saving, so no stored tags are overwritten.
        if (!StringUtils.isEmpty((Collection) selectedTags)) {
            ArrayList<String> tags = new ArrayList<>();
            for (InterestTag tag: selectedTags) {
                tags.add(tag.getTag());
            }
            OnboardingPrefs.saveSelectedTags(tags);
        }

        if (!StringUtils.isEmpty((Collection) selectedForums)) {
            for (TapatalkForum forum : selectedForums) {
                // The visit time and the list order both get the current time in milliseconds, and
                // the visit count goes up by one, for example 0 to 1. The forum row and its
                // account row are then inserted or replaced.
                forum.setLastVisitTimestamp(System.currentTimeMillis());
                forum.setVisitCounts(forum.getVisitCounts() + 1);
                forum.setListOrder(System.currentTimeMillis());
                DaoManager.getTkForumDao().insertOrReplace(forum.getTkForum());
                DaoManager.getForumAccountDao().insertOrReplace(forum.getForumAccount());
                // Ads are replaced only when the forum carries some: stored ads for that forum id
                // are deleted first, so only the new list remains.
                if (forum.getForumAdList().size() > 0) {
                    ForumRepository.deleteAds(forum.getId());
                    DaoManager.getForumAdDao().insertOrReplaceInTx(forum.getForumAdList());
                }
                ForumUtils.onForumFollowed(forum);
            }

            // The ids of the selected forums are stored as one string. If that string comes out
            // empty, the stored key is removed instead.
            String forumIdStr = StringUtils.getForumIds(selectedForums);
            SharedPreferences sp = OnboardingPrefs.getPreferences();
            if (StringUtils.isEmpty((CharSequence) forumIdStr)) {
                sp.edit().remove("followed_fid_list").apply();
            } else {
                sp.edit().putString("followed_fid_list", forumIdStr).apply();
            }
        }

        // Followees are saved whether or not the users list has entries, unlike tags and forums.
        OnboardingPrefs.saveFollowees(users);

        TapatalkTracker.getInstance().trackEvent("ob_finish");

        // Marks the app as having an onboarded user before any navigation starts.
        PreferenceUtil.getAppPreferences(activity).edit().putBoolean("is_onboarding_user", true).apply();

        if (skip) {
            startAccountEntry(activity);
        } else {
            // a user who is not registered yet is sent to the join page
            if (UserSession.getInstance().isRegistered()) {
                OnboardingManager.getInstance().finishAll();
                ForumUtils.enterMainPage();
            } else {
                Intent intent = new Intent(activity, ObJoinActivity.class);
                intent.putExtra("function", "end_onboarding");
                activity.startActivity(intent);
            }
        }
    }

    /**
     * "is_inner_login_tapatalk" is read once and cleared at once, so it affects only one call. An
     * inner login returns result code 1, finishes the onboarding screens and posts a save-profile
     * event. Otherwise the account entry screen opens.
     */
    public static void finishProfileLogin(final Activity activity, boolean fromOnboarding) {
        boolean isInnerLogin;
        isInnerLogin = PreferenceUtil.getAppPreferences(activity).getBoolean("is_inner_login_tapatalk", false);
        PreferenceUtil.getAppPreferences(activity).edit().remove("is_inner_login_tapatalk").apply();

        if (isInnerLogin) {
            activity.setResult(1, new Intent());
            OnboardingManager.getInstance().finishAll();
            ForumUtils.postEvent(new EventMessage("eventname_save_profile_success"));
            return;
        }

        Intent intent = new Intent(activity, AccountEntryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fromOnboarding", true);
        // Account entry is told to skip loading user info only when this call comes from
        // onboarding. "fromOnboarding" itself is always true.
        intent.putExtra("skip_get_user_info", fromOnboarding);
        activity.startActivity(intent);
        OnboardingManager.getInstance().finishAll();
    }

    /**
     * Only the two social actions reach the tracker, labelled "Facebook" or "Google", with the
     * newUser value boxed into newR. Sign-up, sign-in and silent sign-up are not tracked here.
     */
    private void trackSignInResult(TIDSignActionType action, Boolean newR) {
        switch (action) {
            case SIGN_UP:
            case SIGN_IN:
                break;
            case SILENT_SIGNUP:
                break;
            case FACEBOOK_CONNECT: {
                TapatalkTracker.getInstance().trackReturnUser("Facebook", newR);
                break;
            }
            case GOOGLE_CONNECT: {
                TapatalkTracker.getInstance().trackReturnUser("Google", newR);
                break;
            }
        }
    }

    public enum TIDSignActionType {

        SIGN_UP,
        SIGN_IN,
        FACEBOOK_CONNECT,
        GOOGLE_CONNECT,
        SILENT_SIGNUP;

        /**
         * Converts a stored name such as "GOOGLE_CONNECT" back to its constant. An unknown name or
         * null makes valueOf throw, which is caught, and the result falls back to SIGN_IN.
         */
        public static TIDSignActionType getValue(String value) {
            try {
                return TIDSignActionType.valueOf(value);
            } catch (Exception e) {
                return TIDSignActionType.SIGN_IN;
            }
        }
    }

    public interface SignInCallback {
        void onSignInResult(boolean success, ApiResponse response);
    }

    /**
     * Shows nothing when the activity is finishing. "Try again" hands control to the caller's
     * RetryCallback. "Skip" stores "IS_SKIP" and finishes onboarding with skip false, so the user
     * goes to the main page or the join screen, not to account entry.
     */
    public static void showRetryDialog(final Activity activity,
                                       final ArrayList<InterestTag> selectedTags,
                                       final ArrayList<TapatalkForum> selectedForums,
                                       final ArrayList<UserBean> selectedUsers,
                                       final RetryCallback callback) {

        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.opps)
                    .setMessage(R.string.ob_network_err_tip)
                    .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onRetry();
                        }
                    })
                    .setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OnboardingPrefs.getPreferences().edit()
                                    .putBoolean("IS_SKIP", true).apply();
                            TapatalkIdSignHelper.finishOnboarding(activity, selectedTags, selectedForums, selectedUsers, false);
                        }
                    })
                    .create().show();
        }

    }

    /**
     * Called from the retry dialog's positive button so the caller can repeat whatever network
     * step failed.
     */
    public interface RetryCallback {
        void onRetry();
    }
}
