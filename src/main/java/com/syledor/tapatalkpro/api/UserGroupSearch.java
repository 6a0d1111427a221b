/*
 * Wraps a POST group search by username in an observable. The request carries the basic parameters
 * plus user id, token and the username, and UserFollowCallback receives the emitter to deliver the
 * result.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.net.RequestParamsBuilder;
import com.syledor.tools.json.NetworkClient;

import java.util.HashMap;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class UserGroupSearch {
    private Context context;

    public UserGroupSearch(Context context){
        this.context = context.getApplicationContext();
    }

    public Observable<List<UserBean>> search(final String username){
        return Observable.create(new Action1<Emitter<List<UserBean>>>() {
            @Override
            public void call(Emitter<List<UserBean>> emitter) {
                RequestParamsBuilder builder = RequestParamsBuilder.create(context);
                builder.withUserAndToken();
                HashMap<String, Object> params = builder.toBasicMap();
                params.put("username", username);
                NetworkClient client = new NetworkClient(context);
                client.post("https://apis.forumhub.example/api/username/group_search", params, new UserFollowCallback(emitter));

            }
        }, Emitter.BackpressureMode.BUFFER);
    }
}
