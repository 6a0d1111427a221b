/*
 * Looks up users by name on a remote group-search endpoint and turns the reply into named groups
 * of UserBean entries. searchUsers sends the request and reports through UserSearchCallback
 * together with the searched name. The caller then passes the ApiResponse to parseUserGroups and
 * getUserForumsCount. Unlike the other searches in this package, it uses a plain callback rather
 * than an observable.
 */
package com.syledor.tapatalkpro.action.directory;

import android.content.Context;
import android.net.Uri;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import common.base.util.text.StringHelper;

public class UserGroupSearch {
    private Context context;

    public UserGroupSearch(Context context) {
        this.context = context;
    }

    /**
     * onResult receives null when the reply has no data object, and in both cases it receives the
     * original username so a reply can be matched to its query.
     */
    public interface UserSearchCallback {
        void onResult(ApiResponse apiResponse, String keyword);
    }

    public void searchUsers(final String username, int page, final UserSearchCallback callback) {
        // The name is URL-encoded. Page 0 omits the page parameter, and any other value adds it;
        // for example, 2 appends &page=2.
        String url = StringHelper.concat(BaseUrls.buildUrlWithDefaults(context, "http://apis.forumhub.example/api/username/group_search"), "&username=", Uri.encode(username));
        if (page != 0)
            url = StringHelper.concat(url, "&page=", page);

        NetworkClient networkClient = new NetworkClient(context);
        networkClient.get(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                ApiResponse response = ApiResponse.parse(o);

                if (response != null && response.getDataObject() != null)
                    callback.onResult(response, username);
                else
                    callback.onResult(null, username);
            }
        });
    }

    /**
     * Returns groups in insertion order: first a fixed group for the entries of the tapatalk
     * array, then one group per forum keyed by its forum_name. Users whose au_id equals the
     * signed-in user's id are left out, and a group left empty is not added; for example, a forum
     * whose only item is that user yields no group. Two forums with the same name share one key,
     * so the later list replaces the earlier. Any exception stops parsing and returns the groups
     * built so far.
     */
    public LinkedHashMap<String, ArrayList<UserBean>> parseUserGroups(ApiResponse response) {
        JSONObject resultData;
        LinkedHashMap<String, ArrayList<UserBean>> groupedData = new LinkedHashMap<>();
        int myAid = UserSession.getInstance().getAuId();
        try {
            resultData = response.getDataObject();
            JSONArray tapaArray = resultData.optJSONArray("tapatalk");
            if (tapaArray != null) {
                ArrayList<UserBean> tapaTaskList = new ArrayList<>();
                for (int i = 0; i < tapaArray.length(); i++) {
                    UserBean u = new UserBean();
                    JsonConfigReader reader = new JsonConfigReader((JSONObject) tapaArray.get(i));
                    u.setAuid(reader.getInt("au_id", JsonConfigReader.defaultInt));
                    u.setTapaUsername(reader.getString("tt_username", ""));
                    u.setTapaAvatarUrl(reader.getString("tt_avatar", ""));
                    u.setVipStatus(reader.getInt("tt_vip_status", JsonConfigReader.defaultInt));
                    u.setForumName(reader.getString("forum_name", ""));
                    u.setForumUsername(reader.getString("forum_username", ""));
                    u.setFid(reader.getInt("fid", JsonConfigReader.defaultInt));
                    u.setShowInTapatalk(true);
                    if (u.getAuid() != myAid)
                        tapaTaskList.add(u);
                }

                if (tapaTaskList.size() > 0)
                    groupedData.put("Tapatalk", tapaTaskList);
            }
            JSONArray forumsArray = resultData.optJSONArray("forums");
            if (forumsArray != null) {
                for (int i = 0; i < forumsArray.length(); i++) {
                    JSONObject fJsonObject = (JSONObject) forumsArray.get(i);
                    String forumName = fJsonObject.optString("forum_name");
                    // The forum's fid is read once per forum and copied to each of its users,
                    // whereas the first group reads fid from each entry.
                    int fid = fJsonObject.optInt("fid");
                    ArrayList<UserBean> tapaTaskList = new ArrayList<>();
                    // getJSONArray throws when items is missing, and the outer catch turns that
                    // into an early return.
                    JSONArray userArray = fJsonObject.getJSONArray("items");
                    for (int k = 0; k < userArray.length(); k++) {
                        JsonConfigReader reader = new JsonConfigReader((JSONObject) userArray.get(k));
                        UserBean u = new UserBean();
                        u.setAuid(reader.getInt("au_id", JsonConfigReader.defaultInt));
                        u.setTapaUsername(reader.getString("tt_username", ""));
                        u.setTapaAvatarUrl(reader.getString("tt_avatar", ""));
                        u.setForumAvatarUrl(reader.getString("forum_avatar", ""));
                        u.setVipStatus(reader.getInt("tt_vip_status", JsonConfigReader.defaultInt));
                        u.setForumName(reader.getString("forum_name", ""));
                        u.setForumUsername(reader.getString("forum_username", ""));
                        u.setFuid(reader.getInt("uid", JsonConfigReader.defaultInt));
                        u.setFid(fid);
                        if (u.getAuid() != myAid)
                            tapaTaskList.add(u);
                    }
                    if (tapaTaskList.size() > 0)
                        groupedData.put(forumName, tapaTaskList);
                }
            }
        } catch (Exception ignore) {
        }
        return groupedData;
    }

    /**
     * Returns 0 when the count is absent, which is optInt's default. It also returns 0 through the
     * catch when the response or its data object is null.
     */
    public int getUserForumsCount(ApiResponse response) {

        try {
            return response.getDataObject().optInt("user_forums_count");
        } catch (Exception e) {
            return 0;
        }
    }
}
