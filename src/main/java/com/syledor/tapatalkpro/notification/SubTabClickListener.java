/*
 * Header tap on the subscription tab: it colors and tracks tab 1, then switches the pager to it
 * and schedules its notification cancelling.
 */
package com.syledor.tapatalkpro.notification;

import android.view.View;

class SubTabClickListener
  implements View.OnClickListener
{
  final NotificationFragment fragment;
  
  SubTabClickListener(NotificationFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View v)
  {
    this.fragment.selectTab(1);
    this.fragment.initItemListeners();
  }
}
