/*
 * Handles the server reply to inviting users into a chat room. On success it updates the locally
 * stored thread with the returned name, a member count raised by the number of invited IDs, and
 * the in-room flag, saves it, then shows a toast naming those invited users found locally. It then
 * passes the invited list on to the parent's activity. A failed status shows the server
 * description, and a missing "users" key or any exception while parsing shows the invite-failed
 * toast.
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

class InviteResultCallback implements ResponseRequest.ResponseCallback {
    final ChatInviteFragment parent;
    final List list;

    InviteResultCallback(ChatInviteFragment parent, List list) {
        this.parent = parent;
        this.list = list;
    }

    public void onResult(ApiResponse response) {
        // A null response gives no toast, and a failed one shows the server description.
        if (response == null || !response.isStatusOk()) {
            if (response != null) {
                Toast.makeText(this.parent.activity, response.getDescription(), Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                // A missing "name" key or a missing data object throws and ends in the catch
                // below.
                String name = (String)response.getDataObject().get("name");
                if(response.getDataObject().has("users")) {
                    JSONArray userIds = response.getDataObject().getJSONArray("users");
                    int total = userIds.length();
                    BThread thread = DaoCore.fetchOrCreateEntity(BThread.class, this.parent.thread.getEntityID());
                    thread.setName(name);
                    // Raises the count by the returned ID count; for example 10 members and 3
                    // returned IDs give 13.
                    thread.setRoomMemberCount(thread.getRoomMemberCount() + (long)total);
                    thread.setInRoom(true);
                    DaoCore.updateEntity(thread);
                    StringBuilder usernames = new StringBuilder();
                    ArrayList users = new ArrayList();

                    for(int i = 0; i < total; ++i) {
                        // Each ID must be a JSON integer; any other type throws a
                        // ClassCastException, which the catch handles.
                        int userId = ((Integer)userIds.get(i)).intValue();
                        // Users not stored locally are skipped, so they are counted above but left
                        // out of the toast.
                        BUser user = DaoCore.fetchEntity(BUser.class, String.valueOf(userId));
                        if(user != null) {
                            users.add(user);
                        }
                    }

                    Iterator iterator = users.iterator();

                    while(iterator.hasNext()) {
                        BUser user = (BUser)iterator.next();
                        usernames.append(user.getName());
                        usernames.append(",");
                    }

                    // Drops the trailing comma, for example "ann,bob," becomes "ann,bob"; with no
                    // names found, lastIndexOf gives -1 and the string stays empty.
                    int lastComma = usernames.lastIndexOf(",");
                    String invitedNames = (new StringBuilder((lastComma < 0 ? usernames : usernames.deleteCharAt(lastComma)).toString())).toString();
                    Toast.makeText(this.parent.activity, invitedNames + " " + this.parent.activity.getString(R.string.invite_sucess), Toast.LENGTH_LONG).show();
                    this.parent.activity.setUsers(this.list);
                } else {
                    Toast.makeText(this.parent.activity, this.parent.activity.getString(R.string.invite_failed), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this.parent.activity, this.parent.activity.getString(R.string.invite_failed), Toast.LENGTH_LONG).show();
            }

        }
    }
}
