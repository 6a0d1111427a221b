/*
 * Sends follow requests for forum users and reports the server's verdict through a FollowCallback.
 * Both public methods log a tracking event, store the callback in a shared field, build a follow
 * URL and pass it to sendFollowRequest, which reads that field and issues an asynchronous GET.
 * followUser also records the user in the local following DAO, while followUserByIds saves the
 * follow through FollowDataManager before sending. Only the application context is held, so the
 * manager does not keep an Activity alive.
 */
package com.syledor.tapatalkpro.follow;

import android.content.Context;
import android.widget.Toast;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.directory.follow.FollowDataManager;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.ServiceUrls;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import androidx.core.app.AppHelpers;

/**
 * Sends follow requests for users.
 */
public class FollowManager {

  /**
   * Callback of the latest request. Each request keeps the callback it was started with, so its
   * result goes to that callback.
   */
  private FollowCallback callback;
  private Context context;

  /**
   * Initialize instance.
   *
   * @param context context
   */
  public FollowManager(Context context, ForumStatus forumStatus) {
    // The ForumStatus argument is not kept; like the other constructor, only the application
    // context is stored.
    this.context = context.getApplicationContext();
  }

  public FollowManager(Context context) {
    this.context = context.getApplicationContext();
  }

  /**
   * follow user request
   *
   * @param userBean user
   */
  public void followUser(UserBean userBean, boolean isAutoFollow, FollowCallback followCallback) {
    if (isAutoFollow) {
      TapatalkTracker.getInstance().sendEvent("New Auto_Follow");
    } else {
      TapatalkTracker.getInstance().sendEvent("New Follow");
    }
    // The callback must be set before sendFollowRequest runs, because that method reads the field
    // rather than taking it as a parameter.
    callback = followCallback;
    // The URL always gets follow type 0, an empty topic id and false for auto-follow; isAutoFollow
    // only chooses which tracking event is sent.
    String followUrl =
        ServiceUrls.followUrl(
            context,
            String.valueOf(userBean.getFid()),
            String.valueOf(userBean.getFuid()),
            String.valueOf(userBean.getAuid()),
            userBean.getTapaUsername(),
            0,
            "",
            false);
    sendFollowRequest(followUrl);
    // The user is added to the local DAO after the request is started, whatever the network check
    // or the server's answer turns out to be.
    DaoManager.getFollowingUserDao().addUser(userBean);
  }

  /**
   * follow user request
   *
   * @param forumId forum id
   * @param personalUserId personal user id
   * @param isAutoFollow whether auto follow
   * @param followCallback follow callback
   */
  public void followUserByIds(
      String forumId,
      String personalUserId,
      String authorId,
      String tapatalkUserName,
      int forumFollowType,
      String forumFollowTopicId,
      boolean isAutoFollow,
      FollowCallback followCallback) {
    if (isAutoFollow) {
      TapatalkTracker.getInstance().sendEvent("New Auto_Follow");
    } else {
      TapatalkTracker.getInstance().sendEvent("New Follow");
    }
    callback = followCallback;
    // With an empty forumId or personalUserId nothing is saved or sent and the callback is never
    // called; only the tracking event has gone out. For example, forumId "12" with personalUserId
    // "" stops here.
    if (!StringUtils.isEmpty(forumId) && !StringUtils.isEmpty(personalUserId)) {
      int fid = StringUtils.toInt(forumId);
      int fuid = StringUtils.toInt(personalUserId);
      UserBean userBean = new UserBean();
      userBean.setFid(fid);
      userBean.setFuid(fuid);
      userBean.setAuid(StringUtils.toInt(authorId));
      userBean.setForumUsername(tapatalkUserName);
      FollowDataManager.saveFollowing(forumFollowType, forumFollowTopicId, userBean);
      String followUrl =
          ServiceUrls.followUrl(
              context,
              forumId,
              personalUserId,
              authorId,
              tapatalkUserName,
              forumFollowType,
              forumFollowTopicId,
              isAutoFollow);
      sendFollowRequest(followUrl);
    }
  }

  private void sendFollowRequest(String url) {
    // When AppHelpers.isNetworkConnected returns false, only a toast is shown and the callback is never invoked.
    if (!AppHelpers.isNetworkConnected(context)) {
      Toast.makeText(context, context.getString(R.string.not_connection_error_string), Toast.LENGTH_LONG).show();
    } else {
      final FollowCallback requestCallback = callback;
      NetworkClient networkClient = new NetworkClient(context);
      networkClient.get(
          url,
          new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
              if (requestCallback != null) {
                ApiResponse response = ApiResponse.parse(result);
                // A response that ApiResponse cannot parse is reported as a failure with an empty
                // message.
                if (response == null) {
                  requestCallback.onResult(false, "");
                } else {
                  boolean isSuccess = response.isStatusOk();
                  String msg = response.getDescription();
                  requestCallback.onResult(isSuccess, msg);
                }
              }
            }
          });
    }
  }

  /** Callback of follow result */
  public interface FollowCallback {
    void onResult(boolean isSuccess, String msg);
  }
}
