/*
 * Searches users by name through a remote API and turns the JSON reply into UserBean objects.
 * searchUsers builds the request parameters with the session token and account ID, and on success
 * parseUsers reads the "results" array under "data". Entries that aren't Tapatalk users, or whose
 * au_id appears in the ignore list, are dropped. The callback receives the searched name together
 * with the list.
 */
package com.syledor.tapatalkpro.chat;

import android.content.Context;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.net.RequestParamsBuilder;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSearchHelper {

    private Context context;
    /**
     * Despite the name, entries are compared with the user's au_id as a string; null means nothing
     * is ignored.
     */
    private List<String> ignoredUsernames;

    public void setIgnoredUsernames(
            List<String> ignoredUsernames) {
        this.ignoredUsernames = ignoredUsernames;
    }

    public UserSearchHelper(Context context) {
        this.context = context;
    }

    public interface SearchCallback {
        /**
         * The searched name comes back with the results, so a caller can tell which query a late
         * reply belongs to.
         */
        void onSearchFinished(final String username, final List<UserBean> usernames);
    }

    public void searchUsers(final String username, final SearchCallback callback) {
        NetworkClient client = new NetworkClient(this.context);
        HashMap<String, Object> maps = RequestParamsBuilder.create(this.context).toMap();
        maps.put("token", UserSession.getInstance().getToken());
        maps.put("au_id", UserSession.getInstance().getAuid());
        maps.put("username", username);

        // Only a success reply reaches the callback; no failure path is given, so on failure the
        // callback is not called here.
        client.request("https://apis.forum-app.example/api/username/search", maps, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                final List<UserBean> usernames = parseUsers(object);
                // A null callback is allowed and the parsed results are then dropped.
                if (callback != null)
                    callback.onSearchFinished(username, usernames);

            }
        });
    }
    
    /**
     * Returns an empty list, never null, when the reply isn't a JSONObject or lacks "data" or
     * "results".
     */
    private List<UserBean> parseUsers(Object object) {
        List<UserBean> usernames = new ArrayList<UserBean>();
        if (object instanceof JSONObject) {
            JSONObject result = (JSONObject) object;
            JsonConfigReader reader = new JsonConfigReader(result);
            JSONObject data = reader.getJSONObject("data");
            if (data != null) {
                JSONArray userList = data.optJSONArray("results");
                if (userList != null) {
                    for (int i = 0; i < userList.length(); i++) {
                        JSONObject userObj = userList.optJSONObject(i);
                        JsonConfigReader userReader = new JsonConfigReader(userObj);
                        UserBean user = new UserBean();
                        user.setAuid(userReader.getInt("au_id", JsonConfigReader.defaultInt));
                        // au_id is read first because both filters depend on it; an ignore entry
                        // "42" skips the user with au_id 42.
                        if (!user.isTapaUser() || 
                                (ignoredUsernames != null && ignoredUsernames.contains("" + user.getAuid())))
                                continue;
                        // Missing string fields become empty strings, and missing ints take the
                        // reader's default.
                        user.setTapaUsername(userReader.getString("username", ""));
                        user.setTapaAvatarUrl(userReader.getString("avatar", ""));
                        user.setVipStatus(userReader.getInt("vip_status", JsonConfigReader.defaultInt));
                        user.setForumUsername(userReader.getString("forum_username", ""));
                        user.setForumName(userReader.getString("forum_name", ""));
                        usernames.add(user);
                    }
                }
            }
        }
        
        return usernames;
    }
    
}
