/*
 * Turns each finished MessageTask into an event. Inbox tasks post the home-tab refresh event and
 * other boxes post update_send_box. Both events carry the fetched list size and whether the queue
 * is now empty. Tasks of any other type post nothing.
 */
package com.syledor.tapatalkpro.net;

import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.forum.pm.MessageTask;
import com.syledor.tapatalkpro.util.ForumUtils;

public class MessageFetchQueue extends TaskQueue {
    @Override
    public void onTaskFinished(NamedTask task, boolean isLast) {
        StringBuilder sb = new StringBuilder();
        sb.append("fetch message from ").append(task.getName()).append(" finished,total finished:").append(isLast);
        if (task instanceof MessageTask) {
            MessageTask msgTask = (MessageTask) task;
            // A null message list counts as size zero.
            int listSize = msgTask.getMessages() == null ? 0 : msgTask.getMessages().size();
            new StringBuilder("fetch message from ").append(task.getName()).append(" list size:").append(listSize).toString();
            if (msgTask.getBoxType() == MessageTask.BoxType.Inbox) {
                EventMessage msg = new EventMessage("com.tapatalk.kontrolkalemicomforum|refresh_home_tab_msg");
                // The size is stored as an int here but as a long in the send box event, so a
                // reader must expect the boxed type that matches the event.
                msg.getData().put("key_sendbox_list_size_per_forum", listSize);
                msg.getData().put("app_home_message_task_finished", isLast);
                ForumUtils.postEvent(msg);
            } else {
                EventMessage msg = new EventMessage("update_send_box");
                msg.getData().put("key_sendbox_list_size_per_forum", (long) listSize);
                msg.getData().put("app_home_message_task_finished", isLast);
                ForumUtils.postEvent(msg);
            }
        }
    }
}
