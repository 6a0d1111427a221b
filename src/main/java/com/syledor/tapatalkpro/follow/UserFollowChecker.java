/*
 * Checks whether the signed-in user follows given forum users. checkFollowMulti posts all fid-fuid
 * pairs in one request and emits the updated beans through MultiCheckResponseHandler. checkUsers
 * runs it on an IO thread and splits the result into followed and not-followed lists on the main
 * thread. checkFollowStatus sends no request and reports failure at once.
 */
package com.syledor.tapatalkpro.follow;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import base.common.request.params.StringHelper;
import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** Checks the follow status of users. */
public class UserFollowChecker {

  private Context context;
  private FollowChecksCallback callback;
  private ForumStatus forumStatus;

  /**
   * Initialize instance.
   *
   * @param context context
   */
  public UserFollowChecker(Context context) {
    Context applicationContext = context.getApplicationContext();
    this.context = applicationContext != null ? applicationContext : context;
  }

  /**
   * For checks of one forum's users (checkUsers).
   *
   * @param context context
   * @param forumStatus the forum
   */
  public UserFollowChecker(Context context, ForumStatus forumStatus) {
    this(context);
    // checkUsers reads forumStatus, so it needs this constructor; with the one-argument
    // constructor forumStatus stays null.
    this.forumStatus = forumStatus;
  }

  public void checkFollowStatus(String authorId, boolean autoFollow, FollowChecksCallback callback) {
    this.callback = callback;
    // Pending requests are cancelled and every callback method receives a failure with null data;
    // no check is made.
    StringUtils.cancelRequests();
    notifyCallbackFailure();
  }

  private void notifyCallbackFailure() {
    if (callback != null) {
      callback.onFollowChecked(false, "", null);
      callback.onInterestTags(false, "", (List<InterestTag>) null);
      callback.onJsonResult(false, "", (JSONObject) null);
    }
  }

  /**
   * Check follow status for multi users
   *
   * @param users users
   * @param forumId 論壇fid
   */
  public Observable<List<UserBean>> checkFollowMulti(List<UserBean> users, String forumId) {
    // An empty list is returned at once without a network call.
    if (StringUtils.isEmpty(users)) {
      return Observable.just(users);
    }

    return Observable.create(
        emitter -> {
          NetworkClient netWorkClient = new NetworkClient(context);
          HashMap<String, Object> postParams = StringHelper.getCommonParams(context);
          StringBuilder fid_uids = new StringBuilder();
          for (UserBean userBean : users) {
            // For forumId "12" and fuids 3 and 8 this builds "12-3,12-8," and the trailing comma
            // is removed below, giving "12-3,12-8".
            fid_uids.append(forumId).append("-").append(userBean.getFuid()).append(",");
          } // Remove the extra comma

          if (fid_uids.length() > 0) {
            fid_uids.deleteCharAt(fid_uids.length() - 1);
          }

          postParams.put("fid_uids", fid_uids.toString());
          // The response is matched back by each bean's own fid, so beans should carry the same
          // fid as forumId to receive results.
          netWorkClient.post(
              "http://api.forumapp.example/api/user/follow/multi_check",
              postParams,
              new MultiCheckResponseHandler(users, emitter));
        },
        Emitter.BackpressureMode.BUFFER);
  }

  /**
   * Checks which of the forum's users the signed-in user follows, and hands the followed ones and
   * the others to the callback on the main thread.
   */
  public void checkUsers(List<UserBean> users, final FollowResultCallback callback) {
    // subscribeOn makes the request setup run on the IO scheduler; observeOn delivers the split
    // lists on the main thread.
    checkFollowMulti(users, forumStatus.getForumId())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            checked -> {
              List<UserBean> followed = new ArrayList<>();
              List<UserBean> notFollowed = new ArrayList<>();
              for (UserBean user : checked) {
                if (user.isFollowing()) {
                  followed.add(user);
                } else {
                  notFollowed.add(user);
                }
              }
              // onFollowed is always called before onNotFollowed, and either list may be empty.
              callback.onFollowed(followed);
              callback.onNotFollowed(notFollowed);
            });
  }

  /** Results of checkUsers. */
  public interface FollowResultCallback {

    void onUnfollowed(List<UserBean> unfollowBeans, int position);

    void onFollowed(List<UserBean> followBeans);

    void onNotFollowed(List<UserBean> noFollowBeans);
  }

  /** Follow status response processing */
  public abstract static class FollowChecksCallback {

    public abstract void onFollowChecked(boolean isSOK, String message, List<ProfilesCheckFollowBean> bean);

    /**
     * Default no-ops, so a subclass only has to implement onFollowChecked.
     */
    public void onInterestTags(boolean isSOK, String message, List<InterestTag> tags) {}

    public void onJsonResult(boolean isSOK, String message, JSONObject jsonObject) {}
  }
}
