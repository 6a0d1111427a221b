/*
 * Fetches the signed-in user's account data from a remote service, stores its parts locally, and
 * reports the outcome through a UserInfoCallback. fetchUserInfoWith checks the session, builds the
 * request URL and sends a GET through NetworkClient. Its convert callback parses the reply, checks
 * that the returned user id matches the session, then saves basic info, the badge count, settings,
 * the profile, forums and accounts, interest tags, dynamic tokens, forum configs, feed switches
 * and public-profile visibility, and collects the results in a HashMap. onSuccess reads the keys
 * that convert writes and calls the callback's load methods, or handles an invalid token or a
 * server error. A sign-out flag in the session preferences is checked at several points so that
 * persisting stops once the user has signed out.
 */
package com.syledor.tapatalkpro.action.directory;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.api.ForumAccountSyncer;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.api.InterestTagManager;
import com.syledor.tapatalkpro.bean.FeedSettingSwitchBean;
import com.syledor.tapatalkpro.bean.ForumConfig;
import com.syledor.tapatalkpro.bean.ForumListItem;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.InterestTagHelper;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserProfile;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.ForumTokenCache;
import com.syledor.tapatalkpro.chat.ChatRoomListBean;
import com.syledor.tapatalkpro.forumdb.AccountOrder;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.settings.FeedSettingsHelper;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.SubforumConverter;
import com.syledor.tools.DebugLog;
import com.syledor.tools.InstabugConfig;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.json.ValueConverter;
import com.syledor.tools.request.ServiceUrls;
import com.tapatalk.kontrolkalemicomforum.R;
import common.shared.text.util.StringHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoLoader {
    /**
     * Holds the application context taken in the constructor, so the loader never keeps an
     * activity alive through this field.
     */
    private Context context;
    /**
     * Set only when the constructor receives an AccountEntryActivity, otherwise null; used only to
     * report a failed login after an invalid-token reply.
     */
    private WeakReference<AccountEntryActivity> accountEntryActivity;
    private ForumManager forumRepository;
    /**
     * Replaced on every fetchUserInfoWith call, so the network callbacks of an earlier request
     * report to whichever callback was set last.
     */
    private UserInfoCallback callback;
    /**
     * Passed to the remote account sync and also decides whether local-only interest tags get
     * subscribed; it must be set before fetching to take effect.
     */
    private boolean chatSyncEnabled = false;

    /**
     * Returns null when the user signs out during the account sync, and an empty list when either
     * forums or accounts is null. Interest tags are merged with remote tags first and local-only
     * tags appended: remote [A, B] and local [B, C] give [A, B, C], and only C goes to the merge
     * list.
     */
    private ArrayList buildAccountList(JSONArray remoteForums, JSONArray remoteAccounts, JSONArray remoteInterestTags, String syncAccountMode) {
        ArrayList<TapatalkForum> forumList = new ArrayList<>();
        ArrayList interestTagList = new ArrayList();
        if (remoteForums != null && remoteAccounts != null) {
            forumList = new ForumAccountSyncer(this.context).syncRemoteAccounts(remoteForums, remoteAccounts, this.chatSyncEnabled, syncAccountMode);
            // Checked after the sync so that a sign-out during it skips saving forums and tags;
            // the null return then ends up under account_list in the result map.
            if (PreferenceUtil.getSessionPreferences(this.context).getBoolean("tapatalk_user_sign_out", false)) {
                return null;
            }
            forumRepository.saveAllForums(forumList);
        }

        if (remoteInterestTags != null) {
            for (int i = 0; i < remoteInterestTags.length(); i++) {
                interestTagList.add(InterestTag.getTag(remoteInterestTags.optJSONObject(i)));
            }
            ArrayList mergeInterestTagList = new ArrayList();
            for (InterestTag localInterestTag : InterestTagHelper.getLocalTags(this.context)) {
                // Relies on InterestTag equality to find local tags the server does not know
                // about.
                if (!interestTagList.contains(localInterestTag)) {
                    mergeInterestTagList.add(localInterestTag);
                }
            }
            interestTagList.addAll(mergeInterestTagList);
            if (chatSyncEnabled) {
                // Only the local-only tags are subscribed, because the remote ones already come
                // from the server.
                new InterestTagManager(context).subscribeTags(mergeInterestTagList);
            }
            // The feed settings get the merged list in merge order, while the helper below gets it
            // only after sorting.
            FeedSettingsHelper.saveInterestTags(context, interestTagList);
            SubforumConverter.sortTags(interestTagList);
            InterestTagHelper.saveTags(this.context, interestTagList);
        }
        // Sorts by the stored forum order even when the list is empty or only tags were synced.
        SubforumConverter.sortAccounts(forumList, AccountOrder.getForumOrderBy(context));
        return forumList;
    }

    // Stores the per-forum config delivered with the user info.
    private void saveForumConfigs(JSONArray remoteForums) {
        // Nothing is written after a sign-out, which keeps a stale reply from restoring configs.
        if (PreferenceUtil.getSessionPreferences(context).getBoolean("tapatalk_user_sign_out", false) || remoteForums == null) {
            return;
        }
        for (int i = 0; i < remoteForums.length(); i++) {
            JsonConfigReader forumReader = new JsonConfigReader(remoteForums.optJSONObject(i));
            // An id of 0 means the entry has no usable id, and such entries are skipped together
            // with those that have no config object.
            int forumId = forumReader.getInt("id", 0);
            JSONObject configObj = forumReader.getJSONObject("config");
            if (forumId != 0 && configObj != null) {
                long timestamp = new JsonConfigReader(configObj).getLong("timestamp", 0L);
                TapatalkForum forum = ForumRepository.loadForum(forumId);
                ForumConfig config = ForumConfig.parse(context, forumId, configObj);
                // The config timestamp is in seconds and is stored in milliseconds, so 1500
                // becomes 1,500,000.
                long timestampMillis = timestamp * 1000L;
                if (forum != null) {
                    forum.isTtgStage2();
                }
                androidx.core.app.AppHelpers.saveForumConfig(context, config, timestampMillis);
            }
        }
    }

    // Stores whether each local forum and chat room is shown on the public profile.
    private void initPublicProfileVisibility() {
        // With no stored accounts there is nothing to write, and the preference editor is never
        // opened.
        List items = AccountOrder.loadAccounts(context);
        if (items.size() == 0) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceUtil.getDefaultPreferences(context).edit();
        for (ForumListItem item : (List<ForumListItem>) items) {
            // Every item is visible unless its own flag marks it hidden.
            boolean hidden = false;
            String key;
            if (item instanceof TapatalkForum) {
                TapatalkForum forum = (TapatalkForum) item;
                String forumId = String.valueOf(forum.getId());
                hidden = forum.isHide();
                StringBuilder builder;
                String prefix;
                // Site type 3 gets the blogs prefix and every other type the forum prefix, so one
                // id can have two different visibility keys depending on type.
                if (forum.getSiteType() == 3) {
                    builder = new StringBuilder();
                    prefix = "setting_public_profile_blogs";
                } else {
                    builder = new StringBuilder();
                    prefix = "setting_public_profile_forum";
                }
                // The key is built from the prefix and the forum id, giving one visibility flag
                // per forum.
                key = StringHelper.appendAll(builder, prefix, forumId);
            } else if (item instanceof ChatRoomListBean) {
                ChatRoomListBean bean = (ChatRoomListBean) item;
                key = StringHelper.concat("SETTING_PUBLIC_PROFILE_CHATROOM", bean.getRoomId());
                // Any non-zero private value hides the chat room from the public profile.
                if (bean.isprivate() != 0) {
                    hidden = true;
                }
            } else {
                key = "";
            }
            // The stored value is the inverse of hidden, so true means shown.
            editor.putBoolean(key, !hidden);
        }
        editor.apply();
    }

    /**
     * Returns the basic object, which may be null, so that the caller can hand it to
     * onAuInfoLoaded.
     */
    private JSONObject saveBasicInfo(JSONObject object) {
        JsonConfigReader jsonConfig = new JsonConfigReader(object);
        JSONObject basic = jsonConfig.getJSONObject("basic");
        if (basic != null) {
            DebugLog.d("vip", "augetinf to save vip");
            int gdpr = new JsonConfigReader(basic).getInt("gdpr", 0);
            // Read before updateBasic so the comparison is against the previous value: a previous
            // 1 and a new 0 fire the event, and a new -1 always fires it.
            int defaultGdprPassed = UserSession.getInstance().getGdpr();
            UserSession.getInstance().updateBasic(basic, false);
            if (gdpr == -1 || gdpr != defaultGdprPassed) {
                StringHelper.sendEvent("com.tapatalk.kontrolkalemicomforum|update_gdpr_consent_status");
            }
            String access_token = new JsonConfigReader(basic).getString("token", "");
            // A missing token is only reported; the rest of the save still runs.
            if (StringUtils.isEmpty(access_token)) {
                DebugLog.report("Invalid Token", object);
            }
        }
        // Read from the top-level object rather than from basic, so it is stored even when basic
        // is absent.
        boolean allow_username_change = jsonConfig.getBoolean("allow_username_change", JsonConfigReader.defaultBoolean);
        UserSession.getInstance().putBoolean("tapatalkid_can_modify_username", allow_username_change);
        return basic;
    }

    /**
     * Writes to two preference stores: eBasic goes to the default preferences and eSettings to a
     * separate app preference file; both are applied only at the end.
     */
    private void saveSettings(JSONObject settings) {
        if (settings == null) {
            return;
        }
        SharedPreferences.Editor eBasic = PreferenceUtil.getDefaultPreferences(context).edit();
        SharedPreferences.Editor eSettings = androidx.core.app.AppHelpers.getPreferences(context).edit();
        JsonConfigReader jsonConfig = new JsonConfigReader(settings);
        boolean showDebugLog = jsonConfig.getBoolean("InstabugLogEnabled", JsonConfigReader.defaultBoolean);
        // The Instabug flag is marked synced and written with its own immediate apply, apart from
        // the two editors.
        InstabugConfig.synced = true;
        PreferenceUtil.getDefaultPreferences(context).edit().putBoolean("instabuglogenable", showDebugLog).apply();
        // Only the presence of NotificationForum matters here, not its value.
        if (settings.has("NotificationForum")) {
            eSettings.putBoolean("pushsetting_ttid", true);
        }
        for (Iterator<String> it = settings.keys(); it.hasNext(); ) {
            String key = it.next();
            // Every key that contains mute_room is copied as-is, so one setting is kept per muted
            // room.
            if (key.contains("mute_room")) {
                eBasic.putBoolean(key, jsonConfig.getBoolean(key, JsonConfigReader.defaultBoolean));
            } else if (key.equalsIgnoreCase("block")) {
                String value = jsonConfig.getString(key, "");
                if (!StringUtils.isEmpty(value)) {
                    DaoCore.init(context);
                    String[] uids = value.split(",");
                    // The current user is looked up by the session's au id as a string; if none is
                    // found, the blocked users are still fetched or created but not linked.
                    BUser userEntity = DaoCore.fetchEntity(BUser.class, "" + UserSession.getInstance().getAuId());
                    for (int i = 0; i < uids.length; i++) {
                        BUser friendUserEntity = DaoCore.fetchOrCreateEntity(BUser.class, uids[i]);
                        if (userEntity != null)
                            userEntity.connectUser(friendUserEntity, 2);
                    }
                }
            }
        }
        // Any PushToken value that does not read as true resets the push token.
        if (!jsonConfig.getBoolean("PushToken", JsonConfigReader.defaultBoolean)) {
            ForumOpener.resetPushToken(context, true);
        }
        // putSetting writes only keys present in the reply, so settings the server omits keep
        // their earlier local values.
        putSetting(eBasic, jsonConfig, "NotificationChat", true);
        putSetting(eBasic, jsonConfig, "NotificationChatGroupPrivate", true);
        putSetting(eBasic, jsonConfig, "NotificationChatGroupPublic", true);
        putSetting(eBasic, jsonConfig, "NotificationRecommendedForum", true);
        putSetting(eBasic, jsonConfig, "NotificationRecommendedTopic", true);
        putSetting(eBasic, jsonConfig, "NT_BLOG", true);
        putSetting(eBasic, jsonConfig, "NotificationFollow", true);
        putSetting(eBasic, jsonConfig, "NT_FOLLOW", true);
        putSetting(eBasic, jsonConfig, "public_profile_enabled", true);

        // These server keys are stored under differently named local keys that other screens read.
        putSettingMapped(eBasic, jsonConfig, "auto_follow_reply_chat", "social_setting_auto_follow_when_replied_chat", true);
        putSettingMapped(eBasic, jsonConfig, "auto_follow_reply_pm", "social_setting_auto_follow_when_replied_pm", true);
        putSettingMapped(eBasic, jsonConfig, "auto_follow_quote_post", "social_setting_auto_follow_when_quoted_posts", true);
        putSettingMapped(eBasic, jsonConfig, "auto_follow_like_post", "social_setting_auto_follow_when_liked_posts", true);
        putSettingMapped(eBasic, jsonConfig, "auto_invite_when_follow", "social_setting_auto_invite_when_follow_user", true);

        putSetting(eBasic, jsonConfig, "SelfNotification", true);

        putSetting(eBasic, jsonConfig, "notify_me_on_new_replies", true);
        putSetting(eBasic, jsonConfig, "NT_PM", true);
        putSetting(eBasic, jsonConfig, "NT_LIKE", true);
        putSetting(eBasic, jsonConfig, "NT_QUOTE", true);
        putSetting(eBasic, jsonConfig, "NT_TAG", true);
        putSetting(eBasic, jsonConfig, "NT_POST", true);
        putSetting(eBasic, jsonConfig, "NT_TOPIC", true);
        putSetting(eBasic, jsonConfig, "NT_ALL", true);
        putSetting(eBasic, jsonConfig, "auto_subscribe_thread", true);
        putSetting(eBasic, jsonConfig, "AF_TOPIC", true);
        putSetting(eBasic, jsonConfig, "AF_POST", true);
        putSetting(eBasic, jsonConfig, "AF_LIKE", true);
        // Unlike the others, this notification flag falls back to false.
        putSetting(eBasic, jsonConfig, "NT_IGNORE_MUTED", false);

        putSettingMapped(eBasic, jsonConfig, "ShowImagePreview", "editshowphotopreview", true);
        putSettingMapped(eBasic, jsonConfig, "ShowContentPreview", "editdiscussioncard_showcontentpreview", true);
        putSettingMapped(eBasic, jsonConfig, "ShowUserAvatar", "editshowavatar", true);
        putSettingMapped(eBasic, jsonConfig, "ShowQuickReply", "showQuick_replay", true);
        putSetting(eBasic, jsonConfig, "NT_NEW_USER", true);
        putSetting(eBasic, jsonConfig, "NT_PENDING_USER", true);
        putSetting(eBasic, jsonConfig, "NT_PENDING_POST", true);
        // Overrides the AF_TOPIC and AF_POST values put above, because the later put on the same
        // editor wins: AF_TOPIC false with auto_subscribe_thread true stores both as true.
        if (settings.has("auto_subscribe_thread")) {
            boolean autoAdd = jsonConfig.getBoolean("auto_subscribe_thread", true);
            eBasic.putBoolean("AF_TOPIC", autoAdd);
            eBasic.putBoolean("AF_POST", autoAdd);
        }
        eSettings.apply();
        eBasic.apply();
    }

    /**
     * Does nothing without a basic object, leaving the stored badge count unchanged.
     */
    private void saveBadgeCount(JSONObject basicObj) {
        if (basicObj == null) {
            return;
        }

        JsonConfigReader jsonConfig = new JsonConfigReader(basicObj);
        int badgeCount = jsonConfig.getInt("group_badge_total", JsonConfigReader.defaultInt);
        SharedPreferences.Editor editor = PreferenceUtil.getDefaultPreferences(context).edit();
        // apply updates the in-memory preferences at once, so the badge refresh below already sees
        // the new count.
        editor.putInt("notification_badgenumber", badgeCount);
        editor.apply();

        ForumUtils.refreshBadge();
    }

    /**
     * Called with the accounts array; it collects the forum id and token pairs and saves them in
     * one call.
     */
    private void saveDynamicTokens(JSONArray mainForums) {
        if (mainForums == null || mainForums.length() == 0) {
            return;
        }

        ArrayList<Pair<Integer, String>> fts = new ArrayList<>();
        // One reader is reused for every entry by swapping its JSON with setJson.
        JsonConfigReader jsonConfig = new JsonConfigReader(null);

        for (int i = 0; i < mainForums.length(); i++) {
            JSONObject obj = mainForums.optJSONObject(i);
            if (obj != null) {
                jsonConfig.setJson(obj);
                String dynamicToken = jsonConfig.getString("dynamic_token", "");
                int forumId = jsonConfig.getInt("fid", JsonConfigReader.defaultInt);
                // Keeps only positive ids with a non-empty token: an entry with fid 5 and a token
                // is kept, and one with fid 0 is dropped.
                if (forumId > 0 && !StringUtils.isEmpty(dynamicToken))
                    fts.add(new Pair<>(forumId, dynamicToken));
            }
        }

        // Runs even when every entry was dropped, in which case an empty list is passed.
        ForumTokenCache.saveTokens(fts);
    }

    public UserInfoLoader(Context context) {
        forumRepository = new ForumManager();
        // Keeps only the application context for long-lived use; the original context is checked
        // just for the activity link.
        this.context = context.getApplicationContext();
        if (context instanceof AccountEntryActivity)
            accountEntryActivity = new WeakReference<AccountEntryActivity>((AccountEntryActivity) context);
    }

    /**
     * Shorthand for putSettingMapped when the server key and the local key are the same.
     */
    private <T> void putSetting(SharedPreferences.Editor editor, JsonConfigReader config, String key, T defaultValue) {
        putSettingMapped(editor, config, key, key, defaultValue);
    }

    /**
     * A key missing from the reply leaves the editor untouched, and the type of the default value
     * picks which put method is used.
     */
    private <T> void putSettingMapped(SharedPreferences.Editor editor, JsonConfigReader config, String key, String keyTo, T defaultValue) {
        if (!config.hasKey(key))
            return;
        if (defaultValue instanceof Boolean) {
            editor.putBoolean(keyTo, config.getBoolean(key, (Boolean) defaultValue));
        } else if (defaultValue instanceof Integer) {
            editor.putInt(keyTo, config.getInt(key, (Integer) defaultValue));
        } else if (defaultValue instanceof String) {
            editor.putString(keyTo, config.getString(key, (String) defaultValue));
        }
    }

    /**
     * Reports a result with no data in the same order as the success path, with an empty account
     * list; the response may be null.
     */
    private void notifyEmpty(ApiResponse response) {
        if (callback == null)
            return;
        callback.onAuInfoLoaded(response, null);
        callback.onProfileLoaded(response, null);
        callback.onAccountListLoaded(response, new ArrayList<ForumListItem>());
    }

    /**
     * The two arrays are handled independently, and an empty or null array leaves its stored
     * switches as they were.
     */
    private void saveFeedSwitches(JSONArray accountSwitches, JSONArray subForumSwitches) {
        if (accountSwitches == null && subForumSwitches == null)
            return;

        if (accountSwitches != null && accountSwitches.length() > 0) {
            ArrayList<FeedSettingSwitchBean> beans = new ArrayList<>();
            for (int i = 0; i < accountSwitches.length(); i++) {
                JSONObject object = accountSwitches.optJSONObject(i);
                FeedSettingSwitchBean bean = FeedSettingSwitchBean.getFeedSwitchs(object);
                // Null beans and duplicates, by bean equality, are dropped before saving.
                if (bean != null && !beans.contains(bean)) {
                    beans.add(bean);
                }
            }
            FeedSettingsHelper.saveAccountSwitches(context, beans);
        }

        if (subForumSwitches != null && subForumSwitches.length() > 0) {
            ArrayList<FeedSettingSwitchBean> beans = new ArrayList<>();
            for (int i = 0; i < subForumSwitches.length(); i++) {
                JSONObject object = subForumSwitches.optJSONObject(i);
                FeedSettingSwitchBean bean = FeedSettingSwitchBean.getFeedSwitchs(object);
                if (bean != null && !beans.contains(bean)) {
                    beans.add(bean);
                }
            }
            FeedSettingsHelper.saveSubforumSwitches(context, beans);
        }
    }

    /**
     * The social object may be null; the follow counts then fall back to 0.
     */
    private void saveProfile(JSONObject userProfile, JSONObject basicObj, JSONObject settingsObj, JSONObject socialObj) {
        if (userProfile == null)
            return;
        UserProfile profile = UserProfile.getInstance(this.context);
        profile.update(userProfile, basicObj, settingsObj);
        JsonConfigReader config = new JsonConfigReader(socialObj);
        profile.setFollowingCount(config.getInt("following_count", 0));
        profile.setFollowerCount(config.getInt("follower_count", 0));
    }

    /**
     * Requests every section the endpoint offers.
     */
    public void fetchUserInfo(UserInfoCallback callback) {
        fetchUserInfoWith(callback, true, true, true, true, true);
    }

    public void fetchUserInfoWith(UserInfoCallback callback, boolean is_get_accounts, boolean is_get_alert,
                                  boolean is_get_profile, boolean fetch_joined_chatroom,
                                  boolean get_account_recom) {
        this.callback = callback;
        UserSession userSession = UserSession.getInstance();
        // An au id of 0 lets the callback handle the invalid token; with no callback, it falls
        // through to the checks below.
        if (userSession != null && userSession.getAuId() == 0) {
            if (this.callback != null) {
                this.callback.handleInvalidToken();
                return;
            }
        }

        // A missing session, an au id of -1 or a missing token ends with empty results and no
        // request.
        if (userSession == null || userSession.getAuId() == -1 ||
                userSession.getToken() == null) {
            notifyEmpty(null);
            return;
        }

        int tapatalkId = userSession.getAuId();
        // Each flag decides whether its section is included in the request URL.
        String url = ServiceUrls.userInfoUrl(context, tapatalkId, is_get_alert, is_get_accounts, is_get_profile, fetch_joined_chatroom, get_account_recom);
        NetworkClient client = new NetworkClient(context);
        client.setDebugMode(true);
        client.get(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                // A non-map result, such as the null that convert returns on sign-out or a user id
                // mismatch, ends with empty results.
                if (response instanceof HashMap) {
                    HashMap result = (HashMap) response;
                    MapConfigReader reader = new MapConfigReader(result);
                    if (StringHelper.readFlag(true, reader, "is_successful")) {
                        // Without a callback the already persisted data stays saved but nobody is
                        // told.
                        if (UserInfoLoader.this.callback == null)
                            return;
                        ApiResponse apiResponse = (ApiResponse) result.get("response");
                        UserInfoLoader.this.callback.onAuInfoLoaded(apiResponse, (JSONObject) result.get("au_info_obj"));
                        UserInfoLoader.this.callback.onProfileLoaded(apiResponse, (JSONObject) result.get("profile_obj"));
                        UserInfoCallback listener = UserInfoLoader.this.callback;
                        // The empty default is replaced by whatever is stored, which is null when
                        // buildAccountList stopped on sign-out.
                        Object accountList = new ArrayList<ForumListItem>();
                        try {
                            accountList = result.get("account_list");
                        } catch (Exception e) {
                        }
                        listener.onAccountListLoaded(apiResponse, (ArrayList<ForumListItem>) accountList);
                    } else if (StringHelper.readFlag(false, reader, "is_invalid_token_or_expired")) {
                        // A callback that returns true from handleInvalidToken takes over;
                        // otherwise a toast is shown and a linked activity is told the login
                        // failed.
                        if (UserInfoLoader.this.callback == null || !UserInfoLoader.this.callback.handleInvalidToken()) {
                            StringUtils.showToast(context,
                                    context.getString(R.string.retry_tapatalkid_login_failure));
                            AccountEntryActivity activity = accountEntryActivity == null ? null : accountEntryActivity.get();
                            if (activity != null)
                                activity.onLoginFailed();
                        }
                    } else {
                        // Other failures show the server's message and report empty results only
                        // when the response was kept in the map.
                        StringUtils.showToast(context, reader.getString("server_tip", ""));
                        if (result.get("response") instanceof ApiResponse) {
                            notifyEmpty((ApiResponse) result.get("response"));
                        }
                    }
                } else {
                    notifyEmpty(null);
                }
            }

            @Override
            public Object convert(Object obj) {
                // Returning null, on an unparsable reply or after sign-out, skips all persisting.
                ApiResponse apiResponse = ApiResponse.parse(obj);
                if (apiResponse == null)
                    return null;

                if (PreferenceUtil.getSessionPreferences(context).getBoolean("tapatalk_user_sign_out", false))
                    return null;

                HashMap result = new HashMap();
                result.put("response", apiResponse);

                String errorMsg = apiResponse.getDescription();
                if (!apiResponse.isStatusOk() || apiResponse.getDataObject() == null) {
                    result.put("is_successful", false);
                    String log;
                    // Codes 111 and 112 set the invalid-token flag that onSuccess checks; every
                    // other failure is treated as a server error with its description as the tip.
                    if (apiResponse.getCode() == 111 || apiResponse.getCode() == 112) {
                        log = "User info : Failed - invalied token";
                        result.put("is_invalid_token_or_expired", true);
                    } else {
                        log = "User info : Failed - " + errorMsg;
                        result.put("is_server_error", true);
                        result.put("server_tip", errorMsg);
                    }
                    DebugLog.e("track_account", log);
                    return result;
                }

                JSONObject responseObj = apiResponse.getDataObject();
                JsonConfigReader reader = new JsonConfigReader(responseObj);

                JSONObject objBasic = reader.getJSONObject("basic");
                try {
                    // A reply for a different user id stops the parse before anything is saved; if
                    // basic or au_id cannot be read, the exception is swallowed and saving goes
                    // on.
                    Object au_id = ValueConverter.toInteger(objBasic.opt("au_id"));
                    if (!au_id.equals(UserSession.getInstance().getAuId())) {
                        StringUtils.logError("FATAL ERROR Wrong Tid",
                                new String[]{"username", UserSession.getInstance().getUsername(),
                                        "remote_tid", String.valueOf(objBasic.opt("au_id")),
                                        "local_tid", String.valueOf(UserSession.getInstance().getAuId())});
                        return null;
                    }
                } catch (Exception e) {
                }

                // Basic info is saved first, so the session is already updated when settings and
                // the profile are stored.
                result.put("au_info_obj", saveBasicInfo(responseObj));
                saveBadgeCount(objBasic);

                JSONObject objSettings = reader.getJSONObject("settings");
                if (objSettings != null)
                    saveSettings(objSettings);
                JSONObject objSocial = reader.getJSONObject("social");
                JSONObject objProfile = reader.getJSONObject("profile");
                saveProfile(objProfile, objBasic, objSettings, objSocial);
                result.put("profile_obj", objProfile);

                JSONArray remoteForums = reader.getJSONArray("forums", JsonConfigReader.defaultArray);
                JSONArray remoteAccounts = reader.getJSONArray("accounts", JsonConfigReader.defaultArray);
                JSONArray remoteInterestTags = reader.getJSONArray("tags", JsonConfigReader.defaultArray);

                String firstStr = null;
                String secondStr = null;
                JSONObject accountsOrder = reader.getJSONObject("accounts_order");
                String[] arrOrder;
                // The split keeps trailing empty parts, and only the first part is used, as the
                // account sync mode: "a|b" gives "a", and a value with fewer than two parts leaves
                // it null.
                if (accountsOrder != null && (arrOrder = accountsOrder.optString("order").split("\\|", -1)) != null &&
                        arrOrder.length >= 2) {
                    firstStr = arrOrder[0];
                    secondStr = arrOrder[1];
                }

                ArrayList<ForumListItem> accountList = buildAccountList(remoteForums, remoteAccounts, remoteInterestTags, firstStr);
                result.put("account_list", accountList);

                // The dynamic tokens come from the accounts array, not from forums.
                saveDynamicTokens(remoteAccounts);

                saveForumConfigs(remoteForums);

                JSONArray jsonAccountSwitches = reader.getJSONArray("account_switches", JsonConfigReader.defaultArray);
                JSONArray jsonSubForumSwitches = reader.getJSONArray("account_subforums_switches", JsonConfigReader.defaultArray);
                saveFeedSwitches(jsonAccountSwitches, jsonSubForumSwitches);
                try {
                    // Reads the account list saved above; its exceptions are swallowed so that the
                    // result map is still returned.
                    initPublicProfileVisibility();
                } catch (Exception e) {

                }

                return result;
            }
        });
    }

    /**
     * Must be called before fetching to affect the account sync and tag subscription.
     */
    public void setChatSyncEnabled(boolean chatSyncEnabled) {
        this.chatSyncEnabled = chatSyncEnabled;
    }

    /**
     * The default handleInvalidToken returns false, so the loader shows its own toast and failure
     * handling unless a subclass returns true.
     */
    public static abstract class UserInfoCallback {
        public boolean handleInvalidToken() {
            return false;
        }

        /**
         * Receives the basic object from the reply, or null on failure.
         */
        public abstract void onAuInfoLoaded(ApiResponse response, JSONObject objAuInfo);

        /**
         * Receives the sorted account list, an empty list on failure, or null after a sign-out
         * during the sync.
         */
        public abstract void onAccountListLoaded(ApiResponse response, ArrayList<ForumListItem> accountList);

        /**
         * Receives the profile object from the reply, or null when it is missing or the request
         * failed.
         */
        public abstract void onProfileLoaded(ApiResponse response, JSONObject objProfile);
    }
}
