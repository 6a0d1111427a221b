/*
 * Turns a user-list response into one Rx emission of UserBean objects, saving the followed ones to
 * the local store on the way. Failure and missing data both emit null before completing.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;

import rx.Emitter;

class UserFollowCallback extends NetworkClient.ResponseCallback<Object> {
    final Emitter emitter;
    @Override
    public void onSuccess(Object data) {
        ApiResponse response = ApiResponse.parse(data);
        List<UserBean> result = null;
        // result stays null when the response or its data object is missing, the tapatalk key is
        // absent, or the array is empty. In those cases subscribers get null rather than an empty
        // list.
        if(response != null && response.getDataObject() != null) {
            JsonConfigReader json = new JsonConfigReader(response.getDataObject());
            if(json.hasKey("tapatalk")) {
                JSONArray array = json.getJSONArray("tapatalk", JsonConfigReader.defaultArray);
                if(array != null && array.length() > 0) {
                    List<UserBean> following = new ArrayList<UserBean>();
                    result = new ArrayList<UserBean>();
                    for (int i = 0; i < array.length(); i++) {
                        UserBean user = UserBean.optUserBeanFromGroupTapatalk(array.optJSONObject(i));
                        // Entries that do not parse into a user are skipped. Each parsed user is
                        // kept, and followed ones are also collected for saving.
                        if (user != null) {
                            result.add(user);
                            if (user.isFollowing())
                                following.add(user);
                        }
                    }
                    // The followed subset is saved only when the array had entries, and it may be
                    // an empty list if none of them are followed.
                    DaoManager.getInstance().saveFollowing(following);
                }
            }
        }
        emitter.onNext(result);
        emitter.onCompleted();
    }

    UserFollowCallback(Emitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onFailure(Call call, Exception ex) {
        emitter.onNext(null);
        emitter.onCompleted();
    }
}
