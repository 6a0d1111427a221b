/*
 * Forwards a long press on a notification row to the adapter's action listener, together with the
 * adapter's current tab type. The press is reported as handled only when a NotificationData item
 * was found and forwarded.
 */
package com.syledor.tapatalkpro.notification;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.NotificationData;

class ItemLongClickListener
  implements View.OnLongClickListener
{
  final NotificationAdapter adapter;
  final RecyclerView.ViewHolder viewHolder;
  
  ItemLongClickListener(NotificationAdapter adapter, RecyclerView.ViewHolder viewHolder)
  {
    this.adapter = adapter;
    this.viewHolder = viewHolder;
  }
  
  @Override
  public boolean onLongClick(View v)
  {
    if (this.adapter.listener != null)
    {
      // getAdapterPosition yields -1 when the holder is no longer tied to a data position, for
      // example while its row is being removed.
      int i = this.viewHolder.getAdapterPosition();
      if (i == -1) {
        return false;
      }
      Object item = this.adapter.getItem(i);
      if ((item instanceof NotificationData)) {
        this.adapter.listener.onItemLongClick((NotificationData)item, this.adapter.tabType, i);
        return true;
      }
    }
    // Returns false when nothing was forwarded, so the long press is not reported as consumed
    // unless onItemLongClick has run.
    return false;
  }
}
