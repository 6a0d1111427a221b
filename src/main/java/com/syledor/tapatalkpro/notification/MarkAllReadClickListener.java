/*
 * Handles the mark-all-read button: it sets the stored badge count to 0, refreshes the activity's
 * badge and resets unread counts, then sends a request to the server.
 */
package com.syledor.tapatalkpro.notification;

import android.view.View;

import com.syledor.tapatalkpro.net.RequestParamsBuilder;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tools.json.NetworkClient;

import java.util.HashMap;

class MarkAllReadClickListener
  implements View.OnClickListener
{
  final NotificationFragment fragment;
  
  MarkAllReadClickListener(NotificationFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View v)
  {
    // Local counters are cleared before the request is sent, so the badge reads zero even if the
    // request later fails.
    PreferenceUtil.getPreferences(this.fragment.activity).edit().putInt("notification_badgenumber", 0).apply();
    this.fragment.activity.updateNotificationBadge();
    ForumUtils.resetUnreadCounts();
    // The request carries the account id and token that the builder adds.
    RequestParamsBuilder paramsBuilder = RequestParamsBuilder.create(this.fragment.activity);
    paramsBuilder.withAuId();
    paramsBuilder.withToken();
    HashMap<String, Object> params = paramsBuilder.toMap();
    new NetworkClient(this.fragment.activity).request("https://api.forumapp.example/api/notification/all/read", params, new NetworkClient.ResponseCallback()
    {
      // The server response is not used
      @Override
      public void onSuccess(Object response) {}
    });
  }
}
