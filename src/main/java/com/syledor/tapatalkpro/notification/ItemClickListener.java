/*
 * Forwards a tap on a notification row to the adapter's action listener, passing the row's item
 * and its current adapter position. Nothing happens when no listener is set, when the holder has
 * no position, or when the item is not a NotificationData.
 */
package com.syledor.tapatalkpro.notification;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.NotificationData;

class ItemClickListener
  implements View.OnClickListener
{
  final NotificationAdapter adapter;
  final RecyclerView.ViewHolder viewHolder;
  
  ItemClickListener(NotificationAdapter adapter, RecyclerView.ViewHolder viewHolder)
  {
    this.adapter = adapter;
    this.viewHolder = viewHolder;
  }
  
  @Override
  public void onClick(View v)
  {
    if (this.adapter.listener != null)
    {
      int i = this.viewHolder.getAdapterPosition();
      if (i == -1) {
        return;
      }
      Object item = this.adapter.getItem(i);
      if ((item instanceof NotificationData)) {
        this.adapter.listener.onItemClick((NotificationData)item, i);
      }
    }
  }
}
