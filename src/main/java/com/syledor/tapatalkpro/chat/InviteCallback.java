/*
 * Handles the server's reply to a chat invite. On an OK reply that lists invited user IDs, it
 * renames the local thread, adds the number of invited IDs to its member count, saves it, shows a
 * toast naming the invited users it finds in the local store, and passes the members list to the
 * activity. An OK reply with no users array, or any exception while reading it, shows the
 * invite-failed toast; a non-OK reply shows the server's description, and a null reply shows
 * nothing.
 */
package com.syledor.tapatalkpro.chat;

import android.widget.Toast;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.chat.api.ResponseRequest;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

class InviteCallback implements ResponseRequest.ResponseCallback {

    final ChatAddPeopleFragment host;

    final List members;

    InviteCallback(ChatAddPeopleFragment host, List members) {
        this.host = host;
        this.members = members;
    }

    @Override
    public void onResult(ApiResponse result) {
        if (result != null && result.isStatusOk()) {
            try {
                // If the reply has no name, get throws, and the catch block shows the
                // invite-failed toast before the thread is touched.
                String name = (String) result.getDataObject().get("name");

                if (result.getDataObject().has("users")) {
                    JSONArray jsonArray = result.getDataObject().getJSONArray("users");
                    int newInvite = jsonArray.length();
                    BThread t = DaoCore.fetchOrCreateEntity(BThread.class, host.thread.getEntityID());
                    t.setName(name);
                    // The count grows by the number of IDs in the reply, for example 5 members
                    // plus 3 IDs gives 8, whether or not those users exist locally.
                    t.setRoomMemberCount(t.getRoomMemberCount() + newInvite);
                    DaoCore.updateEntity(t);
                    StringBuilder invildList = new StringBuilder();
                    List<BUser> nBUserList = new ArrayList<>();
                    for (int i = 0; i < newInvite; i++) {
                        // Each ID must be a JSON integer, or the cast throws. The thread is
                        // already saved by then, so the failure toast appears after the count has
                        // changed.
                        int uid = (int) jsonArray.get(i);
                        // Users are looked up by the ID as a string, and IDs with no local user
                        // are left out of the name list.
                        BUser user = DaoCore.fetchEntity(BUser.class, uid + "");
                        if (user!= null)
                            nBUserList.add(user);
                    }
                    for (BUser user : nBUserList) {
                        invildList.append(user.getName()).append(",");
                    }
                    // Drops the trailing comma. If no user was found, there is nothing to drop.
                    if (invildList.length() > 0)
                        invildList.deleteCharAt(invildList.lastIndexOf(","));
                    Toast.makeText(host.activity, invildList.toString() + " " + host.activity
                            .getString(R.string.invite_sucess), Toast.LENGTH_LONG).show();
                    // This runs only on the success path, after the toast.
                    host.activity.setUsers(members);
                } else {
                    Toast.makeText(host.activity, host.activity.getString(R.string.invite_failed),
                            Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(host.activity, host.activity.getString(R.string.invite_failed),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            if (result == null) {
                return;
            }
            Toast.makeText(host.activity, result.getDescription(), Toast.LENGTH_LONG).show();
        }
    }
}
