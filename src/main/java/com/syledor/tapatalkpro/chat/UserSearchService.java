/*
 * Looks up users for a chat room by a search key over the network and hands the matches back
 * through SearchCallback. searchUsers sends the current session's account id and token along with
 * the room id, key and result cap. On success, parseUsers turns the response's data.list array
 * into UserBean objects and filters them. The callback gets back the key it was called with, so
 * the caller can tell which query a list belongs to.
 */
package com.syledor.tapatalkpro.chat;

import android.content.Context;

import androidx.core.app.AppHelpers;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSearchService {
    public interface SearchCallback {
        void onSearchCompleted(String key, List<UserBean> users);
    }

    private Context context;

    /**
     * maxNumber is sent to the server as max_number, and no cap is applied locally.
     */
    public void searchUsers(final String key, final String roomId, int maxNumber, final SearchCallback callback) {
        final NetworkClient client = new NetworkClient(context);

        HashMap<String, Object> params = new HashMap<>();
        params.put("au_id", UserSession.getCurrent().getAuid());
        params.put("token", UserSession.getCurrent().getToken());
        params.put("room_id", roomId);
        params.put("key", key);
        params.put("max_number", maxNumber);
        client.request("https://api.chatservice.example/api/firebase/search_user", params, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // The callback may be null, and it is reached only from onSuccess.
                if (callback != null) {
                    callback.onSearchCompleted(key, parseUsers(result, roomId));
                }
            }
        });
    }

    private List<UserBean> parseUsers(Object result, String roomId) {
        // For forum rooms, a user also needs a non-empty forum username to be kept.
        boolean requireForumName = AppHelpers.isForumRoomId(roomId);
        List<UserBean> users = new ArrayList<>();
        // A response that is not a JSONObject, or that lacks data or data.list, gives an empty
        // list.
        if (result instanceof JSONObject) {
            JsonConfigReader reader = new JsonConfigReader((JSONObject) result);
            JSONObject data = reader.getJSONObject("data");
            if (data != null) {
                JSONArray array = data.optJSONArray("list");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        reader = new JsonConfigReader(obj);
                        UserBean userBean = new UserBean();
                        userBean.setAuid(reader.getInt("au_id", JsonConfigReader.defaultInt));
                        userBean.setTapaUsername(reader.getString("username", ""));
                        userBean.setTapaAvatarUrl(reader.getString("avatar", ""));
                        userBean.setVipStatus(reader.getInt("vip_status", JsonConfigReader.defaultInt));
                        userBean.setForumUsername(reader.getString("fname", ""));
                        // Fields missing from an entry fall back to the given defaults: empty
                        // strings, fuid 0, and JsonConfigReader.defaultInt for au_id and
                        // vip_status.
                        userBean.setFuid(reader.getInt("fuid", 0));

                        // Example: in a forum room, an entry whose fname is empty is dropped even
                        // if isTapaUser is true, while in other rooms isTapaUser alone decides.
                        if (userBean.isTapaUser() && (!requireForumName || !StringUtils.isEmpty(userBean.getForumUsername()))) {
                            users.add(userBean);
                        }
                    }
                }
            }
        }

        return users;
    }

    public UserSearchService(Context context) {
        this.context = context;
    }
}
