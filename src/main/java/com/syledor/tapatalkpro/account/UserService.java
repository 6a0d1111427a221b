/*
 * Wraps a forum's account requests (inbox counts, ignoring a user, fetching a profile, logging
 * out) as RxJava observables; each one builds a TapatalkEngine with a response handler and sends
 * one named remote call when subscribed. The handlers receive the anonymous task objects, whose
 * inner classes expose the owning service, and buildForumUser turns a profile response map into a
 * ForumUser. Every request reads the shared forumStatus field. logout first loads a fresh
 * ForumStatus into that field and only then runs logoutUser, which clears stored credentials,
 * preferences, caches and subscriptions on the device before asking the server to log out.
 */
package com.syledor.tapatalkpro.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.ForumUser;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.SubforumDao;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.ics.slidingMenu.login.CustomRegisterField;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class UserService extends ForumAccountInfo {

    /**
     * The forum whose stored credentials, preferences and caches logoutUser clears; both
     * constructors set it.
     */
    TapatalkForum forum;

    /**
     * Item type emitted by getUserInfo's observable.
     */
    public static class UserInfoResult extends RequestResult {
        public ForumUser user;
    }

    /**
     * Item type emitted by getInboxStat's observable.
     */
    public static class InboxStat {
        public int unreadPm;
        public int unreadSub;
    }

    public static class IgnoreUserResult {
        public boolean success;
        public String message;
    }

    /**
     * Takes the forum from the status, so every request method can run without first loading a
     * ForumStatus.
     */
    public UserService(BaseActivity activity, ForumStatus forumStatus) {
        this.forumStatus = forumStatus;
        this.session = activity;
        this.forum = forumStatus.tapatalkForum;
    }

    /**
     * Does not set forumStatus; logout loads and stores one before logoutUser reads it, while the
     * other request methods read the field as it stands.
     */
    public UserService(BaseActivity activity, TapatalkForum forum) {
        this.session = activity;
        this.forum = forum;
    }

    /**
     * Uses the OnSubscribe form of create, so the request runs again on every subscription with no
     * backpressure buffer; get_inbox_stat is sent with no arguments.
     */
    public Observable<InboxStat> getInboxStat() {
        return Observable.create(new InboxCountTask() {
            @Override
            public void call(Subscriber<? super InboxStat> subscriber) {
                InboxCountResponseHandler handler = new InboxCountResponseHandler(this, subscriber);
                TapatalkEngine engine = new TapatalkEngine(handler, forumStatus, session, null);
                ArrayList<Object> params = new ArrayList<Object>();
                engine.call("get_inbox_stat", params);
            }
        });
    }

    /**
     * Each subscription sends one ignore_user call with the name and then the ignore flag; BUFFER
     * keeps emitted items until the subscriber requests them.
     */
    public Observable<IgnoreUserResult> ignoreUser(final String username, final int ignore) {
        return Observable.create(new LoginTask() {
            @Override
            public void call(Emitter<IgnoreUserResult> emitter) {
                LoginResponseHandler handler = new LoginResponseHandler(this, emitter);
                TapatalkEngine engine = new TapatalkEngine(handler, forumStatus, session, null);
                ArrayList<Object> params = new ArrayList<Object>();
                params.add(username);
                params.add(ignore);
                engine.call("ignore_user", params);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    public Observable<UserInfoResult> getUserInfo(final String username, final String userId) {
        return Observable.create(new ForumDataTask() {
            @Override
            public void call(Emitter<UserInfoResult> emitter) {
                ForumResponseHandler handler = new ForumResponseHandler(this, emitter);
                TapatalkEngine engine = new TapatalkEngine(handler, forumStatus, session, null);
                ArrayList<Object> params = new ArrayList<Object>();
                // The name is sent as bytes: UTF-8 first, then the platform charset if that
                // throws. A null username makes both attempts throw, which leaves usernameBytes
                // null.
                byte[] usernameBytes = null;
                try {
                    usernameBytes = username.getBytes("UTF-8");
                } catch (Exception e2) {
                    try {
                        usernameBytes = username.getBytes();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
                // Missing or empty name bytes are replaced by an empty string, so the first
                // argument is always present.
                if (!StringUtils.isEmpty(usernameBytes)) {
                    params.add(usernameBytes);
                } else {
                    params.add("");
                }

                // The id goes second only when the forum reports user id support and userId is
                // non-empty, so the call carries either [name] or [name, userId].
                if (forumStatus.isSupportUserId() &&
                        !StringUtils.isEmpty(userId)) {
                    params.add(userId);
                }

                engine.call("get_user_info", params);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * Loads the current ForumStatus for the forum and stores it in the shared field before logging
     * out, so logoutUser's engine and its isTtgStage2 check use that status.
     */
    public Observable<Boolean> logout(final boolean logoutTapatalk) {
        return ForumStatusManager
                .getInstance().loadForumStatus(session, forum)
                .flatMap(new Func1<ForumStatus, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(ForumStatus forumStatus) {
                        UserService.this.forumStatus = forumStatus;
                        return logoutUser(logoutTapatalk);
                    }
                });
    }

    public Observable<Boolean> logoutUser(final boolean logoutTapatalk) {
        return Observable.create(new LogoutTask() {
            @Override
            public void call(Emitter<Boolean> emitter) {
                // All local clearing happens before the logout_user request is sent, so it takes
                // effect even if the server call later fails.
                StringUtils.clearForumCredentials((Context) session, forum);

                String forumUrl = forum.getUrl();

                String forumId = forum.getId().toString();
                SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(session);
                SharedPreferences.Editor editor = settings.edit();
                // Credentials and mailbox entries are removed under both the forum URL and the
                // forum id as key prefixes; for example, id 42 gives keys such as 42|username and
                // 42|outbox.
                editor.remove(forumUrl + "|username");
                editor.remove(forumUrl + "|password");
                editor.remove(forumUrl + "|inbox");
                editor.remove(forumUrl + "|outbox");

                editor.remove(forumId + "|username");
                editor.remove(forumId + "|password");
                editor.remove(forum.getId().toString() + "|inbox");
                editor.remove(forum.getId().toString() + "|outbox");
                editor.remove(forum.getId().toString() + "|last_visit_time");

                // This key has no separator, so id 42 gives 42forum_new_session_log_time_.
                editor.remove(forum.getId() + "forum_new_session_log_time_");

                // String concatenation runs left to right, so id 42 and user id 7 give
                // cache_subforumlist_time427 rather than a numeric sum; the next removal covers
                // the key without the user id.
                editor.remove("cache_subforumlist_time"
                        + forum.getId() + forum.getUserId());

                editor.remove("cache_subforumlist_time"
                        + forum.getId());

                /** clear the cache **/
                editor.apply();

                // Deletes the forum's cache directory, which is the cache root followed by /42 for
                // forum id 42.
                int numericForumId = forum.getId();
                CacheManager.clearCache(CacheManager.getCacheRoot(session)
                        + "/" + numericForumId);
                numericForumId = forum.getId();
                /**
                 * delete all subscription for the forum
                 */
                SubforumDao dao = DaoManager.getSubforumDao();
                // Turns off the subscribe flag on every stored subforum of this forum and writes
                // them back in one transaction; any failure is swallowed so that logout continues.
                try {
                    List<Subforum> list = dao
                            .loadByForumId(numericForumId);
                    for (Subforum subforum : list) {
                        subforum.setSubscribe(false);
                    }
                    dao.insertOrReplaceInTx(list);
                } catch (Exception e) {
                    // do nothing
                }
                // Drops the cache keyed by URL and user name, then the per-user cache for the URL.
                // The name is read here, before setUserName(null) clears it.
                CacheManager.clearCache(CacheManager.buildCacheKey(session,
                        forum.getUrl(), forum.getUserNameOrDisplayName()));
                CacheManager.clearUserCache(session, forumUrl);
                ForumManager forumManager = new ForumManager();
                // Clearing the name and password before updateIfFavorite means the forum object
                // passed to it no longer carries them.
                forum.setUserName(null);
                forum.setRawPassword(null);

                ForumOpener.sendByoRegisterToken(session, "0");
                forumManager.updateIfFavorite(session, forum);

                LogoutResponseHandler handler = new LogoutResponseHandler(this, emitter);
                TapatalkEngine engine = new TapatalkEngine(handler, forumStatus, session, null);
                ArrayList<Object> params = new ArrayList<Object>();
                // When isTtgStage2 is true the call carries a single argument of 1; otherwise it
                // has none.
                if (forumStatus.isTtgStage2()) {
                    params.add(1);
                }
                engine.call("logout_user", params);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * Builds a ForumUser from a profile response map and uses defaults for missing keys. It also
     * rewrites byte values inside the response's custom field maps as Strings, so the caller's map
     * is changed.
     */
    ForumUser buildForumUser(HashMap response) {
        MapConfigReader reader = new MapConfigReader(response);
        ForumUser forumUser = new ForumUser();
        forumUser.setName(reader.getString("username", ""));
        // user_name is used only when username is absent or empty.
        if (StringUtils.isEmpty(forumUser.getName())) {
            forumUser.setName(reader.getString("user_name", ""));
        }
        forumUser.setIconUrl(reader.getString("icon_url", ""));
        forumUser.setId(reader.getString("user_id", ""));
        forumUser.setCurrentActivity(reader.getString("current_activity", ""));

        forumUser.setDisplayText(reader.getString("display_text", ""));
        forumUser.setCanBan(reader.getBoolean("can_ban", false));
        forumUser.setBan(reader.getBoolean("is_ban", false));
        forumUser.setPostCount(reader.getInt("post_count", 0));
        forumUser.setIconUrl(reader.getString("icon_url", ""));
        forumUser.setDisplayName(reader.getString("display_name", ""));
        forumUser.setIgnoreUser(reader.getBoolean("is_ignored", false));
        forumUser.setOnline(reader.getBoolean("is_online", MapConfigReader.defaultBoolean));
        try {
            // A missing date key sets null. A value of another type throws ClassCastException,
            // which is printed and leaves the field unset.
            forumUser.setRegTime((Date) response.get("reg_time"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            forumUser.setLastActivity((Date) response.get("last_activity_time"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This later read decides the online flag, so a missing is_online leaves it false.
        forumUser.setOnline(reader.getBoolean("is_online", false));
        // Only entries whose value is a byte array are kept. Their name and value are decoded as
        // UTF-8 and the map is added as a field, but an entry with an empty value is skipped. Any
        // exception drops just that entry.
        if (response.containsKey("custom_fields_list")) {
            Object[] fieldObj = (Object[]) response.get("custom_fields_list");
            for (Object obj : fieldObj) {
                HashMap tempHash = (HashMap) obj;
                try {
                    if (tempHash.get("value") instanceof byte[]) {
                        byte[] temp = (byte[]) tempHash.get("value");
                        tempHash.put("name", new String((byte[]) tempHash.get("name"), "utf-8"));
                        if (temp != null && temp.length > 0) {
                            tempHash.put("value", new String((byte[]) tempHash.get("value"), "utf-8"));
                            forumUser.AddCustomField(tempHash);
                        }
                    }
                } catch (Exception e) {
                }
            }

            // The display text is added as an extra field titled with the other string resource,
            // but only when the response has a custom_fields_list.
            if (StringUtils.isNotEmpty(forumUser.getDisplayText())) {
                HashMap<String, String> prof = new HashMap<>();
                try {
                    prof.put("name", session.getString(R.string.other));
                    prof.put("value", new String(forumUser.getDisplayText().getBytes(), "utf-8"));
                    forumUser.AddCustomField(prof);
                } catch (Exception e) {
                }
            }
        }

        // A missing user_type gives normal.
        forumUser.setUserIdentity(reader.getString("user_type", "normal"));

        // editFields is set only when update_fields_list is a non-empty array, with each element
        // parsed as a registration field map; otherwise editFields keeps its existing value.
        if (response.containsKey("update_fields_list") && response.get("update_fields_list") instanceof Object[]) {
            Object[] fieldList = (Object[]) response.get("update_fields_list");
            if (fieldList != null && fieldList.length > 0) {
                ArrayList<CustomRegisterField> updateFields = new ArrayList<>();
                for (Object obj : fieldList) {
                    updateFields.add(CustomRegisterField.parse((HashMap) obj));
                }

                forumUser.editFields = updateFields;
            }
        }

        return forumUser;
    }


    /**
     * The requests of this service, named so their response handlers can reach the service they
     * run for.
     */
    abstract class InboxCountTask implements Observable.OnSubscribe<InboxStat> {
        final UserService userService = UserService.this;
    }

    /**
     * These Emitter-based tasks are passed to Observable.create with a backpressure mode, unlike
     * InboxCountTask, which is an OnSubscribe.
     */
    abstract class LoginTask implements Action1<Emitter<IgnoreUserResult>> {
        final UserService userService = UserService.this;
    }

    abstract class ForumDataTask implements Action1<Emitter<UserInfoResult>> {
        final UserService userService = UserService.this;
    }

    abstract class LogoutTask implements Action1<Emitter<Boolean>> {
        final UserService userService = UserService.this;
    }
}
