package com.syledor.tapatalkpro.notification;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.NotificationData;

/**
 * Forwards a row click to the adapter's listener with the row's data and position.
 */
class ItemClickListener
  implements View.OnClickListener
{
  final NotificationAdapter adapter;
  final RecyclerView.ViewHolder viewHolder;
  
  ItemClickListener(NotificationAdapter paramNotificationAdapter, RecyclerView.ViewHolder paramViewHolder)
  {
    this.adapter = paramNotificationAdapter;
    this.viewHolder = paramViewHolder;
  }
  
  @Override
  public void onClick(View paramView)
  {
    if (this.adapter.listener != null)
    {
      // The position is read at click time so it stays correct after items move. -1 means the row
      // is being removed or not laid out, so the click is dropped.
      int i = this.viewHolder.getAdapterPosition();
      if (i == -1) {
        return;
      }
      Object localObject = this.adapter.getItem(i);
      // Rows that are not NotificationData are ignored.
      if ((localObject instanceof NotificationData)) {
        this.adapter.listener.onItemClick((NotificationData)localObject, i);
      }
    }
  }
}
