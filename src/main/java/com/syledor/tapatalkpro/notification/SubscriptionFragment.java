/*
 * Subscription tab of the notification screen: it shows cached subscription notifications through
 * a NotificationAdapter and clears matching system notifications in the background.
 * onActivityCreated sets the tab key and builds the adapter before the inherited view setup and
 * loading steps run. scheduleCancelTask queues a CancelNotificationsTask that cancels posted
 * notifications and deletes their cached rows. onEvent reacts to the mark-all-read and
 * recommendation-setting events.
 */
package com.syledor.tapatalkpro.notification;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.PushNotification;
import com.syledor.tapatalkpro.cache.PushNotificationDao;
import com.syledor.tapatalkpro.chat.plugin.ChatExecutor;
import com.syledor.tapatalkpro.chat.task.PriorityTask;
import com.syledor.tapatalkpro.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SubscriptionFragment
  extends NotificationTabFragment
{
  private NotificationManager notificationManager;
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    this.notificationType = "notification_subscription";
    // No ForumStatus is passed; the adapter, and the way it attaches long-press listeners, get
    // this tab key.
    this.adapter = new NotificationAdapter(this.activity, this.notificationType, this, null);
    this.adapter.onHeaderChanged("home_notification_sub_tab");
    initViews();
    loadCachedNotifications();
    initScrollListener();
    checkLoad();
    StringUtils.refreshState();
  }
  
  public void scheduleCancelTask()
  {
    // The task is wrapped with the executor's newTaskFor and runs with priority 2.
    ChatExecutor.getInstance().execute(ChatExecutor.getInstance().getExecutor().newTaskFor(new CancelNotificationsTask(this, 2), null));
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return super.onCreateView(inflater, container, savedInstanceState);
  }
  
  @Override
  public void onEvent(EventMessage event)
  {
    super.onEvent(event);
    // A mark-all-read event is handled by markAllRead alone and skips the setting check below.
    if ("com.tapatalk.kontrolkalemicomforum|mark_notification_allread".equals(event.getEventName()))
    {
      event.getEventName();
      markAllRead();
      return;
    }
    // The list is redrawn only when the adapter has been built.
    if (("com.tapatalk.kontrolkalemicomforum|recommendations_setting".equals(event.getEventName())) && (this.adapter != null)) {
      this.adapter.notifyDataSetChanged();
    }
  }
  
  static class CancelNotificationsTask
    extends PriorityTask
  {
    /**
     * Held weakly so that a queued task does not keep a closed fragment in memory.
     */
    private WeakReference<SubscriptionFragment> fragmentRef;
    
    public CancelNotificationsTask(SubscriptionFragment fragment, int priority)
    {
      super(priority);
      this.fragmentRef = new WeakReference<>(fragment);
    }
    
    @Override
    public void run()
    {
      super.run();
      SubscriptionFragment fragment = this.fragmentRef.get();
      // Stops if the fragment was collected or has no activity, since the notification service is
      // fetched through the activity.
      if ((fragment == null) || (fragment.activity == null)) {
        return;
      }
      PushNotificationDao pushNotificationDao = DaoManager.getPushNotificationDao();
      ArrayList<String> types = new ArrayList<>();
      types.add("newtopic");
      types.add("sub");
      types.add("chat_summary");
      // Only cached rows of the types newtopic, sub and chat_summary are handled; a null result
      // leaves everything in place.
      ArrayList<PushNotification> notifications = (ArrayList)pushNotificationDao.queryByTypes(types);
      fragment.notificationManager = ((NotificationManager)fragment.activity.getSystemService("notification"));
      if (notifications != null)
      {
        int i = 0;
        while (i < notifications.size())
        {
          PushNotification pushNotification = notifications.get(i);
          // Cancel every id the notification may have been posted under, then drop it from the cache
          fragment.notificationManager.cancel((pushNotification.getForum_chat_id() + pushNotification.getDid() + pushNotification.getType()).hashCode());
          fragment.notificationManager.cancel((pushNotification.getForum_chat_id() + pushNotification.getRoom_type() + pushNotification.getType()).hashCode());
          fragment.notificationManager.cancel((pushNotification.getForum_chat_id() + pushNotification.getDid() + pushNotification.getPid() + pushNotification.getType()).hashCode());
          fragment.notificationManager.cancel((pushNotification.getForum_chat_id() + pushNotification.getSubfid() + pushNotification.getType()).hashCode());
          // The row is deleted after its ids are cancelled, so a later run does not process it
          // again.
          pushNotificationDao.deleteById(pushNotification.getId().longValue());
          i += 1;
        }
      }
    }
  }
}
