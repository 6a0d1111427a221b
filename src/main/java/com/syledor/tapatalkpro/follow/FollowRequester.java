package com.syledor.tapatalkpro.follow;

import android.content.Context;
import android.widget.Toast;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.directory.follow.FollowDataManager;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.json.ValueConverter;
import com.syledor.tools.request.ServiceUrls;
import androidx.core.app.AppHelpers;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * FollowRequester instance is used to perform actions regarding following user.
 */
public class FollowRequester {

  /**
   * Callback of the latest request. Each request keeps the callback it was started with, so its
   * result goes to that callback.
   */
  private FollowResultCallback callback;
  private Context context;

  /**
   * Initialize instance.
   * {@link FollowRequester}
   *
   * @param context context
   */
  public FollowRequester(Context context, ForumStatus forumStatus) {
    // The application context is kept so the Toast and NetworkClient do not hold an Activity.
    // forumStatus is not stored.
    this.context = context.getApplicationContext();
  }

  public FollowRequester(Context context) {
    this.context = context.getApplicationContext();
  }

  /**
   * un follow user request
   *
   * @param fid forum id
   * @param fuid fuid
   * @param auid auid
   */
  public void unfollowUser(String fid, String fuid, String auid, FollowResultCallback callback) {
    this.callback = callback;
    // Continues when auid is present, or when both fid and fuid are present.
    if (StringUtils.isEmpty(auid) && (StringUtils.isEmpty(fid) || StringUtils.isEmpty(fuid))) {
      return;
    }

    String unfollowUrl = ServiceUrls.unfollowUrl(context, fid, fuid, auid);

    // The request is sent before the local record is removed, and removal does not wait for the
    // response.
    sendUnfollowRequest(unfollowUrl);

    TapatalkForum tapatalkForum = null;

    try {
      // A null or non-numeric fid throws NumberFormatException, which is caught, so removal falls
      // back to the auid path.
      tapatalkForum = ForumRepository.loadForum(Integer.valueOf(fid));
    } catch (NumberFormatException e) {
      // Forum id is not numeric; the forum stays unresolved.
    }

    if (StringUtils.isEmpty(fid) || StringUtils.isEmpty(fuid) || tapatalkForum == null) {
      // Used when fid or fuid is empty or the forum is not in the repository.
      int followingAuid = ValueConverter.toInteger(auid);
      FollowDataManager.removeFollowingAuid(followingAuid);
    } else {
      FollowDataManager.removeFollowingUser(
          ValueConverter.toInteger(fid, 0), StringUtils.toInt(tapatalkForum.getUserId()), StringUtils.toInt(fuid));
    }
  }

  private void sendUnfollowRequest(String url) {
    // When AppHelpers.isNetworkConnected returns false, only a toast is shown and the callback is never invoked.
    if (!AppHelpers.isNetworkConnected(context)) {
      Toast.makeText(context, context.getString(R.string.not_connection_error_string), Toast.LENGTH_LONG).show();
    } else {
      final FollowResultCallback requestCallback = callback;
      NetworkClient networkClient = new NetworkClient(context);
      networkClient.get(
          url,
          new NetworkClient.ResponseCallback() {

            @Override
            public void onSuccess(Object result) {
              if (requestCallback != null) {
                ApiResponse response = ApiResponse.parse(result);
                // An unparsable response is reported as a failure with an empty message.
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

  /**
   * Un follow user request parameters.
   *
   * @param forumId forum id
   * @param personalUserId personal user id
   * @param fuid user uid
   * @param authorId author id
   */
  public void unfollowUserByIds(
      String forumId,
      String personalUserId,
      String fuid,
      String authorId,
      FollowResultCallback callback) {
    this.callback = callback;
    // Same early exit rule as unfollowUser: authorId alone, or forumId and fuid together, is
    // enough.
    if (StringUtils.isEmpty(authorId) && (StringUtils.isEmpty(forumId) || StringUtils.isEmpty(fuid))) {
      return;
    }

    String unfollowUrl = ServiceUrls.unfollowUrl(context, forumId, fuid, authorId);

    sendUnfollowRequest(unfollowUrl);
    // Unlike unfollowUser, the signed-in user id comes from personalUserId, and no forum lookup is
    // done.
    if (StringUtils.isEmpty(personalUserId) || StringUtils.isEmpty(forumId)) {
      int followingAuid = ValueConverter.toInteger(authorId);
      FollowDataManager.removeFollowingAuid(followingAuid);
    } else {
      FollowDataManager.removeFollowingUser(
          ValueConverter.toInteger(forumId),
          ValueConverter.toInteger(personalUserId),
          StringUtils.toInt(fuid));
    }
  }

  /**
   * Follow result callback
   */
  public interface FollowResultCallback {
    void onResult(boolean isSuccess, String msg);
  }
}
