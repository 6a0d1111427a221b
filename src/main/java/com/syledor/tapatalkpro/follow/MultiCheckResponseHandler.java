/*
 * Receives the multi-check follow response, copies each returned user's data onto the matching
 * requested bean, and emits the list once before completing.
 */
package com.syledor.tapatalkpro.follow;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Emitter;

class MultiCheckResponseHandler extends NetworkClient.ResponseCallback {

  final List<UserBean> users;
  final Emitter emitter;

  MultiCheckResponseHandler(List<UserBean> users, Emitter emitter) {
    this.users = users;
    this.emitter = emitter;
  }

  @Override
  public void onSuccess(Object result) {
    ApiResponse response = ApiResponse.parse(result);
    if (response != null && response.getDataObject() != null) {
      JSONArray jsonArray = response.getDataObject().optJSONArray("users");
      Map<String, UserBean> fuUsers = new HashMap<>();
      if (jsonArray != null && jsonArray.length() > 0) {
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject obj = jsonArray.optJSONObject(i);
          UserBean user = UserBean.getFollowUser(obj, true);
          if (user != null) {
            // Keys are fid and fuid joined by a dash; for example, fid 5 and fuid 42 give "5-42".
            // A later duplicate key overwrites an earlier one.
            fuUsers.put(user.getFid() + "-" + user.getFuid(), user);
          }
        }

        for (UserBean userBean : users) {
          // A requested bean without a matching entry is passed null.
          userBean.copyProperty(fuUsers.get(userBean.getFid() + "-" + userBean.getFuid()));
        }
      }
    }
    // The list is emitted and completed even when parsing fails, leaving the beans as they were;
    // onError is never called.
    emitter.onNext(users);
    emitter.onCompleted();
  }
}
