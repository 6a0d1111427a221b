/*
 * Handles the result of creating a chat room. It dismisses the progress dialog first. A non-null
 * thread is then marked as joined, saved and opened in the fragment with the member list. A null
 * result shows a create-room-failed toast.
 */
package com.syledor.tapatalkpro.chat;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.List;

import org.jdeferred.DoneCallback;

class CreateRoomDoneCallback implements DoneCallback {
    final ChatInviteFragment fragment;
    final ProgressDialog progressDialog;
    final List roomMembers;

    CreateRoomDoneCallback(ChatInviteFragment fragment, ProgressDialog progressDialog, List list) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
        this.roomMembers = list;
    }

    @Override
    public void onDone(Object pair) {
        // The promise value must be a BThread or null; any other type fails this cast.
        BThread beThread = (BThread) pair;
        // Dismissing comes before both outcomes, so the progress dialog closes on success and on
        // failure.
        this.progressDialog.dismiss();
        if (beThread != null) {
            // The thread is marked as joined before being passed to DaoCore.updateEntity and opened with the
            // original member list.
            beThread.setInRoom(Boolean.valueOf(true));
            DaoCore.updateEntity(beThread);
            this.fragment.openChatRoom(this.roomMembers, beThread);
            return;
        }
        // The toast uses the fragment's activity as its context.
        Toast.makeText(this.fragment.activity, this.fragment.activity.getString(R.string.creat_room_failed), Toast.LENGTH_SHORT).show();
    }
}
