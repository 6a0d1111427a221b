/*
 * Wraps member-related forum API calls in RxJava Observables. Each public method builds a
 * positional parameter list. On subscription, a TapatalkEngine bound to the stored ForumStatus and
 * context is created with one of the sibling callbacks holding the emitter, and that callback
 * converts the reply, emits once and completes. Nothing is sent until an Observable is subscribed,
 * and each subscription sends a fresh request. parseUserList is the shared step that turns a reply
 * into UserBean objects.
 */
package com.syledor.tapatalkpro.callback;

import android.content.Context;

import com.syledor.tapatalkpro.api.OnlineUsers;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rx.Emitter;
import rx.Observable;

public class MemberListRepository {
    /**
     * Prefers the application context so the repository does not keep a shorter-lived context;
     * falls back to the given one if that is null.
     */
    public MemberListRepository(Context context, ForumStatus forumStatus) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        this.forumStatus = forumStatus;
    }

    private ForumStatus forumStatus;
    private Context context;

    /**
     * Builds get_member_list parameters as start, end, then a mode: (0, 19, "search", "ann") sends
     * [0, 19, "search", "ann"], while any other searchType sends [0, 19, "all"] and drops
     * searchName. searchType must be non-null.
     */
    private Observable<OnlineUsers.OnlineUsersResult> loadMembers(final int startNum, final int endNum, final String searchType, final String searchName) {

        final ArrayList params = new ArrayList();
        params.add(startNum);
        params.add(endNum);
        if (searchType.equals("search")) {
            params.add("search");
            params.add(searchName);
        } else {
            params.add("all");
        }
        // BUFFER keeps the single result even before the subscriber requests items.
        return Observable.create(
                emitter -> new TapatalkEngine(new MemberListCallback(MemberListRepository.this, emitter), forumStatus, context, null)
                        .call("get_member_list", params), Emitter.BackpressureMode.BUFFER);

    }


    /**
     * Requests m_get_inactive_users with just the range; the emitted MemberResult's value is null
     * unless the reply marks a moderator session.
     */
    public Observable<MemberResult<List<UserBean>>> getInactiveUsers(final int startNum, final int endNum) {
        final ArrayList params = new ArrayList();
        params.add(startNum);
        params.add(endNum);
        return Observable.create(
                emitter -> new TapatalkEngine(new LoginModCallback(MemberListRepository.this, emitter), forumStatus, context, null)
                        .call("m_get_inactive_users", params), Emitter.BackpressureMode.BUFFER);
    }

    public Observable<OnlineUsers.OnlineUsersResult> searchMembers(final int startNum, final int endNum, final String searchName) {
        return loadMembers(startNum, endNum, "search", searchName);
    }

    public Observable<MemberResult<Boolean>> approveUser(final int userId, final String userName, final boolean isApprove) {
        final ArrayList  params = new ArrayList();
        params.add(userId);
        params.add(userName);
        // Action code: 1 for approve, 2 otherwise.
        params.add(isApprove ? 1 : 2);
        return Observable.create(
                emitter -> new TapatalkEngine(new ApproveUserCallback(MemberListRepository.this, emitter), forumStatus, context, null)
                        .call("m_approve_user", params), Emitter.BackpressureMode.BUFFER);
    }

        /**
         * Sends get_member_list with only the range, omitting the mode that loadMembers appends.
         */
        public Observable<List<UserBean>> getMemberList(final int startNum, final int endNum) {
            final ArrayList params = new ArrayList();
            params.add(startNum);
            params.add(endNum);
            return Observable.create(
                    emitter -> new TapatalkEngine(new SubforumEngineCallback(MemberListRepository.this, emitter), forumStatus, context, null)
                    .call("get_member_list", params), Emitter.BackpressureMode.BUFFER);

        }

        /**
         * Loads all members and keeps those flagged online: a successful page of five users with
         * two online yields a new result holding just those two. A failed or empty result passes
         * through unchanged; a filtered result keeps only success and users, not errorMessage or
         * reason.
         */
        public Observable<OnlineUsers.OnlineUsersResult> getOnlineMembers(final int startNum, final int endNum) {
           return loadMembers(startNum, endNum, "all", "").map(loadedResult -> {
                OnlineUsers.OnlineUsersResult onlineUsersResult = loadedResult;
                if (onlineUsersResult.success && StringUtils.isNotEmpty(onlineUsersResult.users)) {
                    ArrayList<UserBean> onlineList = new ArrayList<UserBean>();
                    for (int j = 0; j < onlineUsersResult.users.size(); j++) {
                        UserBean userBean = onlineUsersResult.users.get(j);
                        if (userBean.isOnline()) {
                            onlineList.add(userBean);
                        }
                    }
                    onlineUsersResult = new OnlineUsers.OnlineUsersResult();
                    onlineUsersResult.success = true;
                    onlineUsersResult.users = new ArrayList<UserBean>(onlineList);
                }
                return onlineUsersResult;
            });

        }

    /**
     * Returns one UserBean per entry of the reply's list array, in order, or an empty list when
     * the map or list is absent. The list must be an Object array of HashMaps, or the casts throw
     * ClassCastException.
     */
    final List<UserBean> parseUserList(EngineResponse response) {
        List<UserBean> users = new ArrayList<>();
        HashMap<String, Object> resultMap = (HashMap<String, Object>) response.getResponse();
        if (resultMap != null) {
            MapConfigReader map = new MapConfigReader(resultMap);
            if (resultMap.containsKey("member_count")) {
                map.getInt("member_count", MapConfigReader.defaultInt).intValue();
            }

            if (resultMap.containsKey("list")) {
                Object[] list = (Object[]) resultMap.get("list");
                if (list != null) {
                    for (int i = 0; i < list.length; i++) {
                        HashMap<String, Object> userMap = (HashMap<String, Object>) list[i];
                        MapConfigReader mapDetail = new MapConfigReader(userMap);
                        UserBean userBean = new UserBean();
                        // The forum id is set only when a ForumStatus was given.
                        if (forumStatus != null) {
                            userBean.setFid(forumStatus.getId());
                        }
                        userBean.setFuid(mapDetail.getInt("user_id", MapConfigReader.defaultInt));
                        userBean.setForumAvatarUrl(mapDetail.getString("icon_url", ""));
                        userBean.setForumUsername(mapDetail.getString("user_name", ""));

                        // Activity text comes from current_activity, else current_action; only
                        // when neither exists and last_activity_time is present is a numeric
                        // timestamp read, from the timestamp key.
                        if (userMap.containsKey("current_activity")) {
                            userBean.setLastActivity(mapDetail.getString("current_activity", ""));
                        } else {
                            if (userMap.containsKey("current_action")) {
                                userBean.setLastActivity(mapDetail.getString("current_action", ""));
                            } else {
                                if (userMap.containsKey("last_activity_time")) {
                                    userBean.setLastActivityTimestamp(mapDetail.getInt("timestamp", MapConfigReader.defaultInt));
                                }
                            }
                        }

                        userBean.setOnline(mapDetail.getBoolean("is_online", MapConfigReader.defaultBoolean));
                        userBean.setEmail(mapDetail.getString("email", ""));
                        // Cast straight to Date, so the reply must carry this value as a Date;
                        // when absent, null is passed.
                        userBean.setLastActivityTime((Date) userMap.get("last_activity_time"));
                        userBean.setUserIdentity(mapDetail.getString("user_type", "normal"));
                        users.add(userBean);
                    }
                }
            }
        }
        return users;
    }

    /**
     * Outcome of a moderator request: isLoginMod is fixed at construction, result holds the
     * reply's result flag, and value is set by the callbacks only for moderator replies, so it may
     * be null.
     */
    public static class MemberResult<T> {
        private boolean isLoginMod;
        private T value;
        private boolean result;

        public MemberResult(boolean isLoginMod) {
            this.isLoginMod = isLoginMod;
        }

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }

        public void setResult(boolean result) {
            this.result = result;
        }

        public boolean isLoginMod() {
            return isLoginMod;
        }

        public boolean isResult() {
            return result;
        }
    }

}
