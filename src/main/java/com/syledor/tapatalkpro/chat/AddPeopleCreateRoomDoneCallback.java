/*
 * Finishes creating a chat room from the add-people fragment. When the deferred result arrives, it
 * closes the progress dialog, then opens the new room with the chosen users, or shows a failure
 * toast when no room came back.
 */
package com.syledor.tapatalkpro.chat;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.ralberia.chatsdk.dao.BThread;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.List;

import org.jdeferred.DoneCallback;

class AddPeopleCreateRoomDoneCallback implements DoneCallback {
    final ChatAddPeopleFragment  owner;
    final ProgressDialog progressDialog;
    final List users;

    @Override
    public void onDone(Object o) {
        BThread bThread = (BThread) o;
        // Dismissed first, so the dialog closes whether or not a room came back.
        progressDialog.dismiss();
        if (bThread != null) {
            owner.openChatRoom(users, bThread);
        } else {
            Toast.makeText(owner.activity, owner.activity.getString(R.string.creat_room_failed), Toast.LENGTH_SHORT).show();
        }
    }

    AddPeopleCreateRoomDoneCallback(ChatAddPeopleFragment ac, ProgressDialog pd, List list) {
        owner = ac;
        progressDialog = pd;
        users = list;
    }
}
