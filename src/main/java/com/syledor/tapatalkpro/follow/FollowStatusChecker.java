package com.syledor.tapatalkpro.follow;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.util.StringUtils;

public class FollowStatusChecker {

  /**
   * Static, so it is shared by all instances: the latest checkFollow call replaces the callback
   * for every checker.
   */
  private static CheckFollowCallback callback;
  private Context context;

  /**
   * Initialize instance.
   *
   * @param context context
   */
  public FollowStatusChecker(Context context) {
    Context applicationContext = context.getApplicationContext();
    // Falls back to the given context when getApplicationContext returns null.
    this.context = applicationContext != null ? applicationContext : context;
  }

  /**
   * Reports the default follow status to the callback.
   *
   * @param forumStatus forum status
   * @param userId user id
   * @param userUid user uid
   * @param authorId author id
   * @param checkFollowCallback check follow callback
   */
  public void checkFollow(
      ForumStatus forumStatus,
      String userId,
      int userUid,
      int authorId,
      CheckFollowCallback checkFollowCallback) {
    // A null forumStatus returns without ever calling the callback.
    if (forumStatus == null) {
      return;
    }
    forumStatus.getForumId();
    callback = checkFollowCallback;
    StringUtils.cancelRequests();
    // No request is made here. The callback always receives the same default, non-following
    // result.
    returnDefaultResult();
  }

  private void returnDefaultResult() {
    ProfilesCheckFollowBean profilesCheckFollowBean = new ProfilesCheckFollowBean();
    profilesCheckFollowBean.setTarget_au_id("");
    profilesCheckFollowBean.setAvatar("");
    profilesCheckFollowBean.setIs_following(false);
    profilesCheckFollowBean.setTid(false);
    profilesCheckFollowBean.setDisplay_name("");
    profilesCheckFollowBean.setVipStatus("0");
    profilesCheckFollowBean.setCanChat(true);
    // Called without a null check, so checkFollowCallback must be non-null.
    callback.onResult(false, "", profilesCheckFollowBean);
  }

  /** Follow status checker callback */
  public interface CheckFollowCallback {
    void onResult(boolean isSuccess, String msg, ProfilesCheckFollowBean bean);
  }
}
