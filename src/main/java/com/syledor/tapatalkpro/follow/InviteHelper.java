/*
 * Decides whether to show an invite dialog for a forum user, sends the invite as a PM, and keeps a
 * per-user invite cache on disk. inviteUser checks settings, the cache via canInvite and the
 * follow state, then opens ChatInviteDialog with an InviteClickListener, which calls sendInvitePm
 * or sendInviteForumPm and then cacheInvite. cacheInvite and canInvite build the same cache path
 * from the forum id, a user's fuid and the signed-in user's id, so canInvite finds what
 * cacheInvite wrote for that user.
 */
package com.syledor.tapatalkpro.follow;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.AppHelpers;

import com.syledor.tapatalkpro.action.forumpm.ForumPmConversationAction;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.chat.ChatInviteDialog;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Invite helper is used to send invite message to user and cache invite result.
 */
public class InviteHelper {

  /**
   * An invite dialog opens only if all of these hold: tt-invite is on, invites are not blocked in
   * settings, the user is not in the invite cache, AppHelpers.isFollowingForumUser returns false, and the forum allows PMs.
   * Any exception is printed and swallowed, so the caller never sees a failure.
   */
  public static void inviteUser(
      Context context, ForumStatus forumStatus, String personalUserId, String personalUserName) {
    if (forumStatus.isTtInvite() && !ThemeSettings.isInviteBlocked(context)) {
      try {
        if (canInvite(context, forumStatus, StringUtils.toInt(personalUserId))
            && !AppHelpers.isFollowingForumUser(context, forumStatus, StringUtils.toInt(personalUserId))) {
          if (forumStatus.isCanSendPm()) {
            UserBean userBean = new UserBean();
            userBean.setForumUsername(personalUserName);
            userBean.setForumUserDisplayName(personalUserName);
            userBean.setFuid(StringUtils.toInt(personalUserId));
            // The listener gets this same context and later casts it to Activity when sending, so
            // callers are expected to pass an Activity.
            ChatInviteDialog inviteDialog = new ChatInviteDialog(context, forumStatus, userBean);
            inviteDialog.show(new InviteClickListener(forumStatus, context, userBean));
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * forumId here plays the fuid role: it is both part of the path and the value compared with each
   * cached bean's fuid, matching how canInvite builds its path. Example: forum id "12", forumId 7
   * and user id "3" give a file ending in "/invitecache1273".
   */
  public static void cacheInvite(Context context, ForumStatus forumStatus, int forumId, String username) {
    String path = CacheManager.getCachePath(context)
        + "/invitecache" + forumStatus.getForumId() + forumId + UserSession.current().getUserId();
    Object object = CacheManager.read(path);
    boolean exist = false;
    List<UserBean> lists;
    // A missing or non-list cache entry is replaced by a new list; an existing list is extended
    // and rewritten only when the user is absent, so this method never adds a duplicate.
    if (null != object && object instanceof List) {
      lists = (List<UserBean>) object;
      for (UserBean item : lists) {
        if (item.getFuid() == forumId) {
          exist = true;
          break;
        }
      }
    } else {
      lists = new ArrayList<>();
    }

    if (!exist) {
      UserBean userBean = new UserBean();
      userBean.setFuid(forumId);
      userBean.setForumUsername(username);
      lists.add(userBean);
      CacheManager.write(path, lists);
    }
  }

  public static void sendInvitePm(Context context, ForumStatus forum, String personalUserName) {
    ArrayList<Object> objectList = new ArrayList<>();
    // The list passed to send holds, in order, an Object[] with the recipient name bytes, the
    // title bytes and the message bytes; getBytes uses the platform default charset.
    objectList.add(new Object[]{personalUserName.getBytes()});
    byte[] titleBytes = context.getResources()
        .getString(R.string.chat_search_user_invite_pm_title).getBytes();
    byte[] messageBytes = (context.getResources().getString(R.string.chat_search_user_invite_pm_message) + " http://short.example/invite").getBytes();
    objectList.add(titleBytes);
    objectList.add(messageBytes);
    // The context must be an Activity or this cast throws ClassCastException.
    new ForumPmConversationAction((Activity) context, forum).send(objectList);
    TapatalkTracker.getInstance().sendEvent(" Invite PM");
  }

  public static boolean canInvite(Context context, ForumStatus forumStatus, int fuid) {
    String path = CacheManager.getCachePath(context)
        + "/invitecache" + forumStatus.getForumId() + fuid
        + UserSession.current().getUserId();
    Object object = CacheManager.read(path);

    // No cache, or a cache that is not a list, means the user was never recorded, so inviting is
    // allowed.
    if (object == null || !(object instanceof List)) {
      return true;
    }

    List<UserBean> lists = (List<UserBean>) object;

    for (UserBean item : lists) {
      if (item == null) {
        continue;
      }
      if (fuid == item.getFuid()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Body matches sendInvitePm; InviteClickListener picks this one when the forum lacks
   * conversation support but has PMs enabled.
   */
  public static void sendInviteForumPm(Context context, ForumStatus forum, String personalUserName) {
    ArrayList<Object> objectList = new ArrayList<>();
    objectList.add(new Object[]{personalUserName.getBytes()});
    byte[] titleBytes = context.getResources()
        .getString(R.string.chat_search_user_invite_pm_title).getBytes();
    byte[] messageBytes = (context.getResources().getString(R.string.chat_search_user_invite_pm_message) + " http://short.example/invite").getBytes();
    objectList.add(titleBytes);
    objectList.add(messageBytes);
    new ForumPmConversationAction((Activity) context, forum).send(objectList);
    TapatalkTracker.getInstance().sendEvent(" Invite PM");
  }
}
