/*
 * Header tap on the You tab: it colors and tracks tab 0, then switches the pager to it and
 * schedules its notification cancelling.
 */
package com.syledor.tapatalkpro.notification;

import android.view.View;

class YouTabClickListener
  implements View.OnClickListener
{
  final NotificationFragment fragment;
  
  YouTabClickListener(NotificationFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View v)
  {
    this.fragment.selectTab(0);
    this.fragment.initScrollListener();
  }
}
