/*
 * Wraps the remote calls behind the email invite screen: searching which of a set of emails belong
 * to users, sending invitations, and parsing the user list in a search reply. Both requests start
 * from the same parameter map, which carries the account id and token, and then add their own
 * fields. searchEmails hands the reply to EmailSearchCallback, which calls back into parseUsers
 * and emits the result. sendInvites ignores the reply.
 */
package com.syledor.tapatalkpro.directory.email_invate;

import android.content.Context;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.net.RequestParamsBuilder;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Emitter;
import rx.Observable;

public class InviteApi {
    private Context context;

    public InviteApi(Context context) {
        this.context = context;
    }

    public Observable<List<UserBean>> searchEmails(String emails) {
        RequestParamsBuilder builder = RequestParamsBuilder.create(context);
        builder.withAuId();
        builder.withToken();
        HashMap<String, Object> params = builder.toMap();
        params.put("emails", emails);
        // The request runs when a subscriber attaches, not when searchEmails returns, and each new
        // subscription sends it again. Buffered backpressure holds emitted lists until the
        // subscriber takes them.
        return Observable.create(emitter -> new NetworkClient(context)
                        .ajaxAction("https://apis.service.example/api/emails/search", params, new EmailSearchCallback(this, emitter)),
                Emitter.BackpressureMode.BUFFER);
    }

    // emails: comma-separated list of emails to send the invitation to
    public void sendInvites(String emails, String senderUsername,String senderEmail) {
        RequestParamsBuilder builder = RequestParamsBuilder.create(context);
        builder.withAuId();
        builder.withToken();
        HashMap<String, Object> params = builder.toMap();
        params.put("emails", emails);
        params.put("sender_username", senderUsername);
        params.put("sender_email", senderEmail);
        // The callback does nothing, so the caller gets no signal of success or failure.
        new NetworkClient(context)
                .ajaxAction("https://apis.service.example/api/email/invite", params, new NetworkClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                    }
                });
    }

    /**
     * Returns null for a null object, a missing or empty users array, or a JSON error. Otherwise
     * it returns one UserBean per array element, in order, with the reader's defaults for any
     * absent field.
     */
    public ArrayList<UserBean> parseUsers(JSONObject dataObject) {
        if (dataObject == null) return null;
        try {
            JsonConfigReader json = new JsonConfigReader(dataObject);
            JSONArray usersArray = json.getJSONArray("users", JsonConfigReader.defaultArray);
            if (usersArray == null || usersArray.length() == 0) return null;
            ArrayList<UserBean> userList = new ArrayList<>();
            for (int i = 0; i < usersArray.length(); i++) {
                JsonConfigReader userJson = new JsonConfigReader(usersArray.getJSONObject(i));
                UserBean user = new UserBean();
                user.setAuid(userJson.getInt("au_id", JsonConfigReader.defaultInt));
                user.setEmail(userJson.getString("email", ""));
                user.setTapaUsername(userJson.getString("username", ""));
                user.setIsFollowing(userJson.getBoolean("is_following", JsonConfigReader.defaultBoolean));
                user.setTapaAvatarUrl(userJson.getString("avatar", ""));
                userList.add(user);
            }
            return userList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
