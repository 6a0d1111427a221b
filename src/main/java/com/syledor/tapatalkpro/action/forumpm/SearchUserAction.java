package com.syledor.tapatalkpro.action.forumpm;

import android.content.Context;

import com.syledor.tapatalkpro.api.OnlineUsers;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Finds forum users by name (search_user keyword, page, per page), for a new message's
 * recipients and the people search.
 */
public class SearchUserAction {

    /** One page of found users; total is the server's count, errMsg its message on failure. */
    public interface SearchCallback {
        void onResult(List<UserBean> resultUser, String total, String errMsg);
    }

    private final ForumStatus forumStatus;
    private final Context context;
    private SearchCallback callback;
    private int connectTimeout;
    private int readTimeout;

    public SearchUserAction(ForumStatus forumStatus, Context context) {
        this.forumStatus = forumStatus;
        this.context = context;
    }

    public SearchUserAction(ForumStatus forumStatus, Context context, SearchCallback callback) {
        this(forumStatus, context);
        this.callback = callback;
    }

    /** Timeouts in seconds for the search call. */
    public void setTimeout(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /** Runs the search and hands the page to the callback given at construction. */
    public void search(String keyword, int page, int perPage, String tag) {
        searchResult(keyword, page, perPage).subscribe(new Action1<OnlineUsers.OnlineUsersResult>() {
            @Override
            public void call(OnlineUsers.OnlineUsersResult result) {
                if (callback != null) {
                    callback.onResult(result.users, String.valueOf(result.total),
                            result.success ? "" : result.errorMessage);
                }
            }
        });
    }

    /** The found users (an empty list when the search fails). */
    public Observable<List<UserBean>> searchUsers(String keyword, int page, int perPage) {
        return searchResult(keyword, page, perPage).map(new Func1<OnlineUsers.OnlineUsersResult, List<UserBean>>() {
            @Override
            public List<UserBean> call(OnlineUsers.OnlineUsersResult result) {
                return result.users;
            }
        });
    }

    /** The search outcome with its users. */
    Observable<OnlineUsers.OnlineUsersResult> searchResult(final String keyword, final int page, final int perPage) {
        return Observable.create(new Action1<Emitter<OnlineUsers.OnlineUsersResult>>() {
            @Override
            public void call(final Emitter<OnlineUsers.OnlineUsersResult> emitter) {
                ArrayList<Object> params = new ArrayList<>();
                params.add(keyword.getBytes());
                params.add(page);
                params.add(perPage);
                TapatalkEngine engine = new TapatalkEngine(new AbstractEngineCallback<HashMap>() {
                    @Override
                    public void onResponse(EngineResponse<HashMap> response) {
                        OnlineUsers.OnlineUsersResult result = new OnlineUsers.OnlineUsersResult();
                        result.success = response.isSuccess();
                        result.errorMessage = response.getErrorMessage();
                        result.reason = response.getResultReason();
                        result.users = parseUsers(response.getResponse());
                        result.total = new MapConfigReader(response.getResponse()).getInt("member_count", result.users.size());
                        emitter.onNext(result);
                        emitter.onCompleted();
                    }
                }, forumStatus, context, null);
                if (connectTimeout > 0 || readTimeout > 0) {
                    engine.setTimeouts(connectTimeout, readTimeout);
                }
                engine.call("search_user", params);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    private List<UserBean> parseUsers(HashMap response) {
        List<UserBean> users = new ArrayList<>();
        if (response == null || !(response.get("list") instanceof Object[])) {
            return users;
        }
        for (Object item : (Object[]) response.get("list")) {
            if (!(item instanceof HashMap)) {
                continue;
            }
            MapConfigReader reader = new MapConfigReader((HashMap) item);
            UserBean user = new UserBean();
            if (forumStatus != null) {
                user.setFid(forumStatus.getId());
            }
            user.setFuid(reader.getInt("user_id", 0));
            user.setForumUsername(reader.getString("username", reader.getString("user_name", "")));
            user.setForumAvatarUrl(reader.getString("icon_url", ""));
            user.setOnline(reader.getBoolean("is_online", false));
            users.add(user);
        }
        return users;
    }
}
