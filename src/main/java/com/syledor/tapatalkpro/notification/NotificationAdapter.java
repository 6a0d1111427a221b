/*
 * Feed adapter for a notification tab that gives notification items their own row layouts and
 * forwards row taps and long presses to an OnNotificationActionListener. getItemViewType sorts
 * each NotificationData into view types 1 to 4 by its notification type. onCreateViewHolder
 * inflates the matching layout and attaches the click listeners, and onBindViewHolder hands the
 * item to NotificationViewBinder. Items and types it does not recognise fall through to
 * FeedAdapter, and refreshContent reloads the owning tab fragment.
 */
package com.syledor.tapatalkpro.notification;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.NotificationData;
import com.syledor.tapatalkpro.directory.feed.FeedAdapter;
import com.tapatalk.kontrolkalemicomforum.R;

public class NotificationAdapter
  extends FeedAdapter
{
  private NotificationViewBinder viewBinder;
  private Activity activity;
  /**
   * Read by ItemClickListener and ItemLongClickListener when a row is pressed; while it is null,
   * taps and long presses are ignored.
   */
  OnNotificationActionListener listener;
  /**
   * Tab key that decides whether long-press listeners are attached, and that is passed along with
   * each long press.
   */
  String tabType = "";
  private NotificationTabFragment fragment;
  
  /**
   * The arrays are checked in the order MESSAGE, YOU, SUBSCRIPTION, FOLLOW, and the first array
   * holding the type wins, so a type listed in both YOU and FOLLOW gets 2, not 4. Non-notification
   * items and unlisted types use the FeedAdapter view type.
   */
  @Override
  public int getItemViewType(int position)
  {
    Object item = getItems().get(position);
    if ((item instanceof NotificationData))
    {
      String str = ((NotificationData)item).getNotificationType();
      int j = NotificationData.MESSAGE.length;
      int i = 0;
      while (i < j)
      {
        if (NotificationData.MESSAGE[i].equals(str)) {
          return 1;
        }
        i += 1;
      }
      j = NotificationData.YOU.length;
      i = 0;
      while (i < j)
      {
        if (NotificationData.YOU[i].equals(str)) {
          return 2;
        }
        i += 1;
      }
      j = NotificationData.SUBSCRIPTION.length;
      i = 0;
      while (i < j)
      {
        if (NotificationData.SUBSCRIPTION[i].equals(str)) {
          return 3;
        }
        i += 1;
      }
      j = NotificationData.FOLLOW.length;
      i = 0;
      while (i < j)
      {
        if (NotificationData.FOLLOW[i].equals(str)) {
          return 4;
        }
        i += 1;
      }
    }
    return super.getItemViewType(position);
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    Object item = getItems().get(position);
    // The view type is recomputed from the same item, so the cast matches the holder class that
    // onCreateViewHolder created for that type.
    int i = getItemViewType(position);
    if (i == 1) {
      this.viewBinder.bindMessage((NotificationViewBinder.MessageViewHolder)holder, (NotificationData)item, position);
    } else if (i == 2) {
      this.viewBinder.bindPostStatus((NotificationViewBinder.PostStatusViewHolder)holder, (NotificationData)item, position);
    } else if (i == 3) {
      this.viewBinder.bindGroupSubscription((NotificationViewBinder.GroupSubscriptionViewHolder)holder, (NotificationData)item, position);
    } else if (i == 4) {
      this.viewBinder.bindSubscription((NotificationViewBinder.SubscriptionViewHolder)holder, (NotificationData)item);
    }
    // The base binding runs after the notification binding, for every item.
    super.onBindViewHolder(holder, position);
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // Types 1 to 4 map to the message, you, subscription and follow layouts in that order; type 3
    // uses the group subscription holder and type 4 the plain subscription holder.
    if ((viewType == 1) || (viewType == 2) || (viewType == 3) || (viewType == 4))
    {
      RecyclerView.ViewHolder holder;
      if (viewType == 1)
      {
        holder = new NotificationViewBinder.MessageViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.notification_messagetab_layout, parent, false));
        holder.itemView.setOnClickListener(new ItemClickListener(this, holder));
        // The tab type is read when the holder is created, so a later setPageType only affects
        // holders created after it.
        if (!"notification_you".equals(this.tabType)) {
          holder.itemView.setOnLongClickListener(new ItemLongClickListener(this, holder));
        }
        return holder;
      }
      if (viewType == 2)
      {
        holder = new NotificationViewBinder.PostStatusViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.notification_youtab_layout, parent, false));
        holder.itemView.setOnClickListener(new ItemClickListener(this, holder));
        if (!"notification_you".equals(this.tabType)) {
          holder.itemView.setOnLongClickListener(new ItemLongClickListener(this, holder));
        }
        return holder;
      }
      if (viewType == 3)
      {
        holder = new NotificationViewBinder.GroupSubscriptionViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.notification_subscriptiontab_layout, parent, false));
        holder.itemView.setOnClickListener(new ItemClickListener(this, holder));
        if (!"notification_you".equals(this.tabType)) {
          holder.itemView.setOnLongClickListener(new ItemLongClickListener(this, holder));
        }
        return holder;
      }
      holder = new NotificationViewBinder.SubscriptionViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.notification_follow_layout, parent, false));
      holder.itemView.setOnClickListener(new ItemClickListener(this, holder));
      if (!"notification_you".equals(this.tabType)) {
        holder.itemView.setOnLongClickListener(new ItemLongClickListener(this, holder));
      }
      return holder;
    }
    return super.onCreateViewHolder(parent, viewType);
  }
  
  /**
   * forumStatus may be null, as SubscriptionFragment passes it. The row binder is given this
   * adapter as its listener.
   */
  public NotificationAdapter(BaseActivity activity, String tabType, NotificationTabFragment fragment, ForumStatus forumStatus)
  {
    super(activity, forumStatus);
    this.activity = activity;
    this.tabType = tabType;
    this.fragment = fragment;
    this.viewBinder = new NotificationViewBinder(activity);
    this.viewBinder.setListener(this);
  }
  
  /**
   * Maps a notification type to its tab key; any type not listed goes to
   * "notification_subscription". The type must not be null, since switching on a null String
   * throws NullPointerException. Example: "quote" gives "notification_you", and "conv" gives
   * "notification_message".
   */
  public String getTabForType(NotificationData notification)
  {
    switch (notification.getNotificationType())
    {
    default: 
      return "notification_subscription";
    case "like": 
    case "quote": 
    case "tag": 
    case "thank": 
    case "follow": 
    case "activation": 
    case "pending_post": 
    case "pending_topic": 
    case "pending_user": 
    case "new_user": 
      return "notification_you";
    case "pm": 
    case "conv": 
    case "ttchat": 
    case "chat": 
      return "notification_message";
    }
  }
  
  public void setListener(OnNotificationActionListener listener)
  {
    this.listener = listener;
  }
  
  public String getTabType()
  {
    return this.tabType;
  }

  /**
   * Sets the tab (page) key the list is shown under, as the constructor's tab type does.
   */
  public void setPageType(String pageType)
  {
    this.tabType = pageType;
  }
  
  /**
   * Does nothing for an adapter built without a fragment.
   */
  public void refreshContent()
  {
    if (this.fragment != null) {
      this.fragment.loadDefaultData();
    }
  }
  
  /**
   * Implemented by the tab host to handle row taps and long presses; positions are adapter
   * positions at the time of the event.
   */
  public static abstract interface OnNotificationActionListener
  {
    public abstract void onItemClick(NotificationData notification, int position);
    
    public abstract void onItemLongClick(NotificationData notification, String tabType, int position);
  }
}
