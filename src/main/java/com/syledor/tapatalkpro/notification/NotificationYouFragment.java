/*
 * Sets up the notification tab for the user's own notifications. It fixes the type, builds the
 * adapter, runs the base setup in order, and shows an email dialog when the launching intent asks
 * for it. It also handles a mark-all-read event and can queue a background task that deletes
 * stored push notifications of several types and cancels their system notifications.
 */
package com.syledor.tapatalkpro.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.PushNotification;
import com.syledor.tapatalkpro.cache.PushNotificationDao;
import com.syledor.tapatalkpro.chat.plugin.ChatExecutor;
import com.syledor.tapatalkpro.chat.task.PriorityTask;
import com.syledor.tapatalkpro.util.StringUtils;
import app.dialog.EmailDialogs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.RunnableFuture;

public class NotificationYouFragment extends NotificationTabFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The type is set before the adapter and loading calls, because the adapter, the url
        // choice and the cache key all read it.
        notificationType = "notification_you";
        adapter = new NotificationAdapter(activity, notificationType, this, null);
        adapter.onHeaderChanged("home_notification_you_tab");
        // Views come first so cached items and the fetch have a recycler and refresh layout, and
        // the scroll listener needs the layout manager that initViews creates.
        initViews();
        loadCachedNotifications();
        initScrollListener();
        checkLoad();
        // Only when the intent asks for it: an unconfirmed email gets the confirm dialog, and a
        // confirmed one gets the activated dialog.
        if (activity.getIntent().getBooleanExtra("show_confirm_email_dialog", false)) {
            if (!UserSession.getInstance().isEmailConfirmed()) EmailDialogs.showConfirmEmailDialog(activity, null);
            else EmailDialogs.createActivatedEmailDialog(activity).show();
        }


        StringUtils.refreshNotificationBadge();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onEvent(EventMessage event) {
        super.onEvent(event);
        // The base class handles update and remove first; this action then clears every unread
        // flag and redraws.
        if ("com.tapatalk.kontrolkalemicomforum|mark_notification_allread".equals(event.getAction())) {
            event.getAction();
            markAllRead();
        }
    }

    /**
     * Wraps the cancel task, with priority 2 and a null result, as a future and runs it on the
     * shared chat executor.
     */
    public void scheduleCancelNotifications() {
        RunnableFuture runnableFuture = ChatExecutor.getInstance().getExecutor().newTaskFor(
                new NotificationCancelTask(activity, 2), null);
        ChatExecutor.getInstance().execute(runnableFuture);
    }

    // removes stored push notifications of these types and cancels their system notifications
    static class NotificationCancelTask extends PriorityTask {
        private WeakReference<Activity> activityRef;

        public NotificationCancelTask(Activity activity, int priority) {
            super(priority);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            super.run();
            // The activity is held weakly so the task does not keep it alive while queued; the
            // task stops if it is gone.
            Activity activity = activityRef.get();
            if (activity == null)
                return;
            // Any failure in the query, cancel or delete silently ends the remaining work.
            try {
                PushNotificationDao pushDao = DaoManager.getPushNotificationDao();
                ArrayList<String> types = new ArrayList<>();
                types.add("like");
                types.add("thank");
                types.add("tag");
                types.add("quote");
                types.add("ttchat_like_PIC");
                types.add("follow");
                ArrayList<PushNotification> notifications = (ArrayList) pushDao.queryByTypes(types);
                if (notifications != null) {
                    // For each stored notification, three ids are cancelled, each the hash code of
                    // a different concatenation of chat id, did or room type, pid and type, and
                    // then its row is deleted.
                    for (int i = 0; i < notifications.size(); i++) {
                        PushNotification notification = notifications.get(i);
                        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel((notification.getForum_chat_id() + notification.getDid() + notification.getType()).hashCode());
                        notificationManager.cancel((notification.getForum_chat_id() + notification.getRoom_type() + notification.getType()).hashCode());
                        notificationManager.cancel((notification.getForum_chat_id() + notification.getDid() + notification.getPid() + notification.getType()).hashCode());
                        pushDao.deleteById(notification.getId());
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
