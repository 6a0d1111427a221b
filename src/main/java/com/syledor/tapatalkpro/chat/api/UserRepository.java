/*
 * Entry point for fetching user profiles and making generic API calls through NetworkClient.
 * loadUsers joins the ids and uses ProfileFragment to deliver a UserBean map. fetchUsers wraps the
 * users-info URL in an rx Observable: UserResponseListener emits the parsed reply, and
 * BUserEmitter turns it into stored BUser rows on the io scheduler. requestWithHandler and
 * requestUser are thin callbacks over any URL.
 */
package com.syledor.tapatalkpro.chat.api;

import android.content.Context;

import com.ralberia.chatsdk.dao.BUser;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.ServiceUrls;

import java.util.List;
import java.util.Map;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserRepository {

    public interface UserResponseCallback {
        void onResponse(ApiResponse apiResponse);
    }

    /**
     * requestWithHandler drives both methods: transform is called from convert, and accept from
     * onSuccess.
     */
    public interface ResultHandler {
        /**
         * @param seed - raw response, may be null
         * @return - converted result
         */
        Object transform(Object seed);

        /**
         * @param result - converted result, may be null
         */
        void accept(Object result);
    }

    public interface UserMapCallback {
        void onUsers(Map<String, UserBean> response);
    }

    private Context context;

    public UserRepository(Context context) {
        // Keeps the application context so requests do not hold on to a passed-in activity. The
        // context argument must be non-null.
        this.context = context.getApplicationContext();
    }

    /**
     * Joins uids with commas: {"3","8"} builds "3,8," and becomes "3,8" once the trailing comma is
     * dropped.
     */
    public void loadUsers(String[] uids, UserMapCallback callback) {
        StringBuilder sb = new StringBuilder();
        if (uids != null && uids.length > 0) {
            for (String id: uids) {
                sb.append(id).append(",");
            }
            // Runs only when at least one id was appended, so a trailing comma is always there to
            // delete.
            sb.deleteCharAt((sb.length() - 1));
        }

        String ids = sb.toString();
        NetworkClient.ResponseCallback responseCallback = new ProfileFragment(this,callback);

        // Null or empty uids skip the network and call onSuccess(null) directly, so the callback
        // receives a null map.
        if (StringUtils.isEmpty(ids)) {
            responseCallback.onSuccess(null);

        } else {
            // Handles an empty last id: {"5",""} builds "5,,", loses one comma when the trailing
            // comma is deleted, and this step trims it to "5".
            if (ids.endsWith(",")){
                ids = ids.substring(0,ids.length() - 1);
            }

            new NetworkClient(context).request(ServiceUrls.usersInfoUrl(context, ids), responseCallback);
        }
    }

    /**
     * The request runs when the Observable is subscribed. The reply is flat-mapped into a
     * BUserEmitter observable that emits one list of stored users and then completes.
     */
    public Observable<List<BUser>> fetchUsers(List<String> userIds) {
        return Observable.<ApiResponse> create(new Action1<Emitter<ApiResponse>>() {
            @Override
            public void call(Emitter<ApiResponse> emitter) {
                new NetworkClient(context).request(
                        ServiceUrls.usersInfoUrl(context, StringUtils.join(userIds)),
                        new UserResponseListener(this, emitter));
            }
        }, Emitter.BackpressureMode.BUFFER).flatMap(new Func1<ApiResponse, Observable<List<BUser>>>() {
            @Override
            public Observable<List<BUser>> call(final ApiResponse response) {
                // subscribeOn(Schedulers.io()) moves the DaoCore writes done in BUserEmitter onto
                // an io thread.
                return Observable.create(
                        new BUserEmitter(this, response),
                        Emitter.BackpressureMode.BUFFER)
                        .subscribeOn(Schedulers.io());
            }
        });
    }

    /**
     * If handler is null, convert passes the raw result through unchanged and onSuccess does
     * nothing.
     */
    public void requestWithHandler(String url, final ResultHandler handler) {
        new NetworkClient(context).request(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                if (handler != null) handler.accept(result);
            }
            @Override
            public Object convert(Object result) {
                return handler != null ? handler.transform(result) : result;
            }
        });
    }

    /**
     * The callback receives the parsed response only when it has a data array; otherwise it
     * receives null. It is called without a null check, so it must be non-null.
     */
    public void requestUser(String url, final UserResponseCallback callback) {
        new NetworkClient(context).request(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                ApiResponse apiResponse = ApiResponse.parse(result);
                if (apiResponse != null && apiResponse.getDataArray() != null) {
                    callback.onResponse(apiResponse);
                } else {
                    callback.onResponse(null);
                }
            }
        });
    }

}
