/*
 * Loads the users that a given account follows and groups them by forum id. Key 0 holds the
 * account-level list, and each other key holds per-forum copies that carry the forum's user id and
 * display name. parseFollowing runs in the callback's convert step and packs three collections
 * into a map, which onSuccess unpacks for the listener. The grouped users are also saved through
 * AppHelpers.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;
import android.util.SparseArray;

import androidx.core.app.AppHelpers;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowedUsersFetcher {
    public interface FollowingListener {
        void onFollowingLoaded(SparseArray<String> forums,
                               SparseArray<ArrayList<UserBean>> users,
                               ArrayList<Integer> followingUserIds);
    }

    /**
     * This is a WeakReference so the fetcher does not keep the context alive; once the context is
     * collected, fetches return early and saving is skipped.
     */
    private WeakReference<Context> contextRef;
    /**
     * Each fetch overwrites this field, and it is read at delivery, so a pending response goes to
     * the latest listener.
     */
    private FollowingListener listener;

    public FollowedUsersFetcher(Context ctx) {
        contextRef = new WeakReference<>(ctx);
    }

    public void fetchFollowing(int targetAuid, FollowingListener listener) {
        // A non-positive id, a collected context or a null listener ends the call with no request
        // and no callback.
        if (targetAuid <= 0) return;
        if (contextRef == null) return;
        Context ctx = contextRef.get();
        if (ctx == null || listener == null) return;
        this.listener = listener;
        StringBuilder sb = new StringBuilder(BaseUrls.buildUrlWithDefaults(ctx, "http://api.forumhub.example/api/user/group_followees"));
        if (targetAuid > 0) {
            // The id is appended as a further query parameter; for example, 17 adds
            // "&target_au_id=17".
            sb.append("&");
            sb.append("target_au_id=");
            sb.append(targetAuid);
        }
        String url = sb.toString();
        NetworkClient client = new NetworkClient(ctx);
        client.get(url, new NetworkClient.ResponseCallback() {
            @Override
            public Object convert(Object raw) {
                return parseFollowing(ApiResponse.parse(raw));
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object response) {
                HashMap<String, Object> map = (HashMap<String, Object>) response;
                if (FollowedUsersFetcher.this.listener != null) {
                    // A non-map result, including null, gives the listener three empty collections
                    // rather than nulls.
                    if (!(map instanceof HashMap)) {
                        FollowedUsersFetcher.this.listener.onFollowingLoaded(new SparseArray<String>(),
                                new SparseArray<ArrayList<UserBean>>(), new ArrayList<Integer>());
                        return;
                    }
                    // These keys and casts must match what parseFollowing puts into the map.
                    FollowedUsersFetcher.this.listener.onFollowingLoaded((SparseArray<String>) map.get("forum_list"),
                            (SparseArray<ArrayList<UserBean>>) map.get("userbean_list"),
                            (ArrayList<Integer>) map.get("following_auid_list"));
                }
            }
        });
    }

    private HashMap<String, Object> parseFollowing(ApiResponse response) {
        SparseArray<String> forums = new SparseArray<>();
        SparseArray<ArrayList<UserBean>> users = new SparseArray<>();
        ArrayList<Integer> followingUserIds = new ArrayList<>();
        // All three collections are placed in the map before parsing, so every early return and
        // every caught exception still yields the map, filled as far as parsing got.
        HashMap<String, Object> cache = new HashMap<>();
        cache.put("forum_list", forums);
        cache.put("userbean_list", users);
        cache.put("following_auid_list", followingUserIds);
        if (!ApiResponse.isOk(response)) {
            return cache;
        }
        try {
            JSONObject dataObj = response.getDataObject();
            JSONArray followees = dataObj.optJSONArray("followees");
            JSONArray groups = dataObj.optJSONArray("groups");
            // With no followees the result is empty; a missing groups array becomes empty, so only
            // the key-0 list is built.
            if (followees == null || followees.length() == 0) return cache;
            if (groups == null) groups = new JSONArray();
            // One reader is reused through setJson for every followee and then for every group
            // entry.
            JsonConfigReader configReader = new JsonConfigReader(null);

            // Followees are indexed by au_id so that group entries can be matched to them; a
            // repeated au_id replaces the earlier bean in this index.
            SparseArray<UserBean> tapatalkFollowings = new SparseArray<>();
            for (int idx = 0; idx < followees.length(); idx++) {
                configReader.setJson(followees.optJSONObject(idx));
                UserBean user = new UserBean();
                user.setIsFollowing(true);
                int auid = configReader.getInt("au_id", JsonConfigReader.defaultInt);
                user.setAuid(auid);
                user.setTapaUsername(configReader.getString("tt_display_name", ""));
                user.setTapaAvatarUrl(configReader.getString("tt_avatar", ""));
                user.setVipStatus(configReader.getInt("tt_vip_status", JsonConfigReader.defaultInt));
                tapatalkFollowings.put(auid, user);
                // Every followee goes into the key-0 list, and followingUserIds keeps each au_id
                // once.
                addUserBean(users, user, 0);
                if (!followingUserIds.contains(auid)) {
                    followingUserIds.add(auid);
                }
            }

            if (users.get(0) != null) {
                forums.put(0, "ForumHub");
            }

            JsonConfigReader groupReader = new JsonConfigReader(null);
            for (int idx = 0; idx < groups.length(); idx++) {
                configReader.setJson(groups.optJSONObject(idx));
                int fid = configReader.getInt("fid", JsonConfigReader.defaultInt);
                String forumName = configReader.getString("forum_name", "");
                JSONArray forumUsers = configReader.getJSONArray("users", JsonConfigReader.defaultArray);
                // Groups with no users are skipped and are not recorded in forums.
                if (forumUsers == null || forumUsers.length() == 0) continue;
                forums.put(fid, forumName);
                for (int ui = 0; ui < forumUsers.length(); ui++) {
                    groupReader.setJson(forumUsers.optJSONObject(ui));
                    int auid = groupReader.getInt("au_id", JsonConfigReader.defaultInt);
                    // Group users who are not among the followees are dropped. A matched user is
                    // cloned, so setting forum fields does not change the bean in the key-0 list.
                    UserBean tapaUser = tapatalkFollowings.get(auid);
                    if (tapaUser != null) {
                        UserBean forumUser = (UserBean) tapaUser.clone();
                        forumUser.setFid(fid);
                        forumUser.setForumName(forumName);
                        int fuid = groupReader.getInt("uid", JsonConfigReader.defaultInt);
                        forumUser.setFuid(fuid);
                        forumUser.setForumUsername(groupReader.getString("display_name", ""));
                        addUserBean(users, forumUser, fid);
                    }
                }
            }
            if (contextRef != null && contextRef.get() != null) {
                // Saving happens during parsing, and only after both loops finish without an
                // exception.
                AppHelpers.saveFollowingUsers(contextRef.get(), users);
            }
        } catch (Exception e) {

        }
        return cache;
    }

    /**
     * Creates the list for fid on first use, and skips a bean that the list already holds
     * according to UserBean.equals.
     */
    private void addUserBean(SparseArray<ArrayList<UserBean>> users, UserBean userBean, int fid) {
        if (users.get(fid) == null) {
            users.put(fid, new ArrayList<UserBean>());
        }
        if (!users.get(fid).contains(userBean)) {
            users.get(fid).add(userBean);
        }
    }
}
