/*
 * Loads lists of related users (blog likers, followers and followees) from the API, and checks
 * follow status for a comma-separated id list. Each load stores its callback in the shared
 * callback field and issues a GET whose handler calls deliverUsers with a type code: 1 for likers,
 * 2 for followees, 3 for followers. deliverUsers parses the list, updates the counts in
 * UserProfile for types 2 and 3, filters or patches entries, and passes the list to the callback
 * held in that field. Because the field is shared, a later load replaces the callback that an
 * earlier, still pending request will report to.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserProfile;
import com.syledor.tapatalkpro.chat.ChatInviteFragment;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;
import common.text.builder.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFollowManager {
    public interface UserListCallback {
        void onUsersLoaded(ArrayList<UserBean> users);
    }

    private Context context;
    private UserListCallback callback;
    /**
     * Per-context profile whose following and follower counts are overwritten by list responses of
     * types 2 and 3.
     */
    private UserProfile followStats;
    /**
     * Compared with ChatInviteFragment.TAG in deliverUsers. When the two are equal, entries are
     * filtered for invite use instead of getting a Guest name.
     */
    private String userIds;
    /**
     * Auids, as strings, that are dropped from results in invite mode; set through
     * setExcludedNames.
     */
    private List<String> excludedNames;

    public UserFollowManager(Context context, String userIds) {
        this.context = context;
        this.followStats = UserProfile.getInstance(context);
        this.userIds = userIds;
    }

    public UserFollowManager(Context context) {
        this.context = context;
        this.followStats = UserProfile.getInstance(context);
    }

    /**
     * Returns without calling back when the context, callback, fid or blog id is missing, so the
     * caller gets no signal in those cases.
     */
    public void loadBlogLikers(String fid, String blogId, UserListCallback callback) {
        if (context == null || callback == null) {
            return;
        }
        if (StringUtils.isEmpty((CharSequence) fid) || StringUtils.isEmpty((CharSequence) blogId)) {
            return;
        }
        this.callback = callback;

        String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.forumapp.example/api/firebase/list_blog_liker");
        url = StringHelper.concatString(url, "&fid=", fid);
        url = StringHelper.concatString(url, "&blog_id=", blogId);

        NetworkClient net = new NetworkClient(context);
        net.get(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                deliverUsers(data, 1);
            }
        });
    }

    /**
     * Only positive ids are added to the URL, and x is sent as target_au_id. A non-positive
     * per_page or pageIndex is replaced by 30 or 1, so the page parameters are always appended.
     * For example, pageIndex 0 with per_page 0 yields "&page=1&per_page=30".
     */
    private void loadFollowers(int x, int fid, int uid, int pageIndex, int per_page, UserListCallback callback) {
        if (context == null || callback == null) {
            return;
        }

        this.callback = callback;
        if (per_page <= 0) {
            per_page = 30;
        }
        if (pageIndex <= 0) {
            pageIndex = 1;
        }

        String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.forumapp.example/api/user/follower/list");

        if (fid > 0)
            url = StringHelper.concatInt(url, "&fid=", fid);
        if (uid > 0)
            url = StringHelper.concatInt(url, "&uid=", uid);
        if (x > 0)
            url = StringHelper.concatInt(url, "&target_au_id=", x);

        // After the defaults above, both values are positive, so this branch always runs.
        if (pageIndex > 0 && per_page > 0){
            url = url + "&page=" + pageIndex + "&per_page=" + per_page;
        }

        NetworkClient net = new NetworkClient(context);
        net.get(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                deliverUsers(data, 3);
            }
        });
    }

    /**
     * Uses the same page defaults as loadFollowers. uid is sent as target_au_id, and fromTapatalk
     * chooses between the two followees values appended below.
     */
    public void loadFollowees(int uid, boolean fromTapatalk, int fid, int pageIndex, int per_page, UserListCallback callback) {
        if (context == null || callback == null) {
            return;
        }

        this.callback = callback;
        if (per_page <= 0) {
            per_page = 30;
        }
        if (pageIndex <= 0) {
            pageIndex = 1;
        }
        String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.forumapp.example/api/user/following/list");

        if (fid > 0) {
            url = StringHelper.concatInt(url, "&fid=", fid);
        }
        if (uid > 0) {
            url = StringHelper.concatInt(url, "&target_au_id=", uid);
        }

        StringBuilder urlBuilder = StringHelper.newBuilder(url);
        urlBuilder.append(fromTapatalk ? "&followees=tapatalk" : "&followees=forum");
        String fullUrl = urlBuilder.toString();

        if (pageIndex > 0 && per_page > 0){
            fullUrl = fullUrl + "&page=" + pageIndex + "&per_page=" + per_page;
        }

        NetworkClient net = new NetworkClient(context);
        net.get(fullUrl, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                deliverUsers(data, 2);
            }
        });
    }

    /**
     * Both fid and uid must be positive. Otherwise nothing is requested and the callback is never
     * called.
     */
    public void loadFollowersByFid(int fid, int uid, int pageIndex, int per_page, UserListCallback callback) {
        if (fid <= 0 || uid <= 0) {
            return;
        }
        loadFollowers(0, fid, uid, pageIndex, per_page, callback);
    }

    /**
     * x must be positive. fid and uid are passed as 0, so only target_au_id narrows the list.
     */
    public void loadFollowersPage(int x, int pageIndex, int per_page, UserListCallback callback) {
        if (x <= 0) {
            return;
        }
        loadFollowers(x, 0, 0, pageIndex, per_page, callback);
    }

    /**
     * Passing fid 0 means no fid parameter is added to the request.
     */
    public void loadTapatalkFollowees(int uid, int pageIndex, int per_page, UserListCallback callback) {
        loadFollowees(uid, true, 0, pageIndex,per_page, callback);
    }

    /**
     * Fetches or creates local users for the split ids. If any come back, follow state is checked
     * at once. Otherwise the users are first loaded through ChatManager, and the check runs
     * whatever success flag that load reports.
     */
    public void checkFollowStatus(final String ids, final UserListCallback callback) {
        if (ids == null) {
            return;
        }
        this.callback = callback;
        List<BUser> users = DaoCore.fetchOrCreateUsers(ids.split(","));
        if(users != null && users.size() != 0) {
            checkFollowing(ids, callback);
        } else {
            ChatManager.getInstance().loadUsersWithResult(ids, new ChatManager.ResultListener() {
                @Override
                public void onUsersSaved() {

                }

                @Override
                public void onResult(boolean success) {
                    checkFollowing(ids, callback);
                }
            });
        }
    }

    public void setExcludedNames(List<String> excludedNames) {
        this.excludedNames = excludedNames;
    }

    /**
     * Passes null to the callback when the response fails or has no data object, and an empty list
     * when the data holds no list. Elements whose parsing throws or returns null are skipped.
     */
    private void deliverUsers(Object data, int loadFollowingType) {
        if (callback == null) {
            return;
        }
        ArrayList<UserBean> following = null;
        ApiResponse response = ApiResponse.parse(data);
        if (response != null && response.isStatusOk() && response.getDataObject() != null) {
            // count is read before the list is parsed, so the stored following or follower total
            // reflects the server count, not the number of entries kept after filtering.
            int totalCount = response.getDataObject().optInt("count");
            if (loadFollowingType == 2) {
                followStats.setFollowingCount(totalCount);
            }
            if (loadFollowingType == 3) {
                followStats.setFollowerCount(totalCount);
            }
            following = new ArrayList<>();
            JSONArray followingArr = response.getDataObject().optJSONArray("list");
            if (followingArr != null && followingArr.length() != 0) {
                for (int i = 0; i < followingArr.length(); i++) {
                    try {
                        JSONObject jsonObject = followingArr.optJSONObject(i);
                        UserBean userBean = UserBean.getFollowUser(jsonObject);
                        if (userBean == null) {
                            continue;
                        } else {
                            // In invite mode an entry is dropped when its auid is excluded, null
                            // or zero, or when it has no username. In the other mode, an entry
                            // with fuid 0 and no display or user name is named Guest.
                            if (ChatInviteFragment.TAG.equals(userIds)) {
                                if ((excludedNames != null && excludedNames.contains(userBean.getAuid() + ""))
                                        || StringUtils.isNullOrZero(userBean.getAuid())
                                        || StringUtils.isEmpty((CharSequence) userBean.getTapaUsername())) {
                                    continue;
                                }
                            } else {
                                if ((userBean.getFuid() == 0 &&  StringUtils.isEmpty((CharSequence) userBean.getForumUserDisplayNameOrUserName()))) {
                                    userBean.setForumUsername("Guest");
                                }
                            }
                            following.add(userBean);
                        }
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        }

        callback.onUsersLoaded(following);
    }

    /**
     * The ids string is appended verbatim as target_au_ids. convert builds the list from the raw
     * reply, and onSuccess receives that list. Each follows element becomes a UserBean with au_id
     * and is_following, enriched from a cached BUser with that id when one exists. Parse problems
     * give an empty list rather than null.
     */
    private void checkFollowing(String ids, UserListCallback callback) {
        String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.forumapp.example/api/ttuser/follow/multi_check");
        url = url + "&target_au_ids=" + ids;
        NetworkClient net = new NetworkClient(context);
        net.get(url, new NetworkClient.ResponseCallback() {
            @Override
            public Object convert(Object data) { 
                ArrayList<UserBean> list = new ArrayList<>();
                ApiResponse response = ApiResponse.parse(data);
                if (response == null) {
                    return list;
                }
                if (response.getDataObject() == null) {
                    return list;
                }

                JSONArray follows = response.getDataObject().optJSONArray("follows");
                if (follows == null || follows.length() <= 0) {
                    return list;
                }
                for (int i = 0; i < follows.length(); i++) {
                    JSONObject elem = follows.optJSONObject(i);
                    if (elem == null) {
                        continue;
                    }

                    JsonConfigReader json = new JsonConfigReader(elem);
                    UserBean bean = new UserBean();
                    bean.setAuid(json.getInt("au_id", JsonConfigReader.defaultInt));
                    bean.setIsFollowing(json.getBoolean("is_following", JsonConfigReader.defaultBoolean));
                    BUser user = DaoCore.fetchEntity(BUser.class, Integer.valueOf(bean.getAuid()));
                    if (user != null) {
                        bean.setAuid(Integer.valueOf(user.getEntityID()));
                        bean.setTapaUsername(user.getName());
                        bean.setTapaAvatarUrl(user.getPictureThumbnail());
                    }
                    list.add(bean);
                }
                return list;
            }

            @Override
            public void onSuccess(Object obj) {
                // This callback is the parameter captured at call time, not the shared field, so a
                // later load does not redirect this result.
                if (callback != null) {
                    callback.onUsersLoaded((ArrayList<UserBean>)obj);
                }
            }
        });
    }
}
