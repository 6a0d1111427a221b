/*
 * Handles confirming the clear-chat dialog. It dismisses the dialog and asks the server to update
 * the room. On success it closes the activity with result code 1, deletes every stored message of
 * the thread and stamps the thread's clear time.
 */
package com.syledor.tapatalkpro.chat;

import android.content.DialogInterface;

import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BMessageDao;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.chat.api.IdBoolRequestHelper;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tools.request.ServiceUrls;

import java.util.Date;
import java.util.Iterator;

class ClearMessagesClickListener implements DialogInterface.OnClickListener {
    final ChatRoomActivity activity;

    ClearMessagesClickListener(ChatRoomActivity chatRoomActivity) {
        this.activity = chatRoomActivity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The update URL is built with room action 4 and the value true. The callback runs later,
        // so the event below is posted before the server answers, whatever the outcome.
        new IdBoolRequestHelper(activity.activity).checkActionById(ServiceUrls.updateRoomUrl(activity.thread.getEntityID(), 4, Boolean.valueOf(true)), new IdBoolRequestHelper.IdBoolCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    activity.activity.setResult(1);
                    activity.activity.finish();
                    BMessage message;
                    // The loop's update clause deletes each message right after it is read, so
                    // every message stored with this thread's local id is removed.
                    for (Iterator iterator = DaoCore.fetchEntitiesWithProperty(BMessage.class, BMessageDao.Properties.ThreadId, activity.thread.getId()).iterator(); iterator.hasNext(); DaoCore.deleteEntity(message)) {
                        message = (BMessage) iterator.next();
                    }
                    // The clear time is saved to the thread record after the messages are gone.
                    activity.thread.setClearTime(new Date());
                    DaoCore.updateEntity(activity.thread);
                }
            }
        });
        String topicId = activity.thread.getEntityID();
        EventMessage message = new EventMessage("clear_chatroom_all_messages");
        message.getParams().put("threadid", topicId);
        ForumUtils.postEvent(message);
    }
}
