/*
 * Fills in the forum profiles of listed users on an io thread and hands the users to the callback
 * on the main thread. fetchUserInfo walks the list in order, and for each UserBean fillProfile
 * makes one blocking get_user_info call and copies the avatar, display name and online state into
 * that bean. The filled beans come back in a single onLoaded call once every request has finished,
 * and an exception thrown along the way reaches onError instead.
 */
package com.syledor.tapatalkpro.util;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fills in the forum profile (avatar, display name, online state) of listed users, one
 * get_user_info each, off the main thread; the callback gets the users on the main thread.
 */
public class UserInfoLoader {

    /**
     * Told the users once their profiles are in.
     */
    public interface Callback {
        void onLoaded(List<UserBean> result);

        void onLoadedPage(List<UserBean> pageUsers, int pageNumber);

        void onError(List<UserBean> result);
    }

    private final Activity activity;
    private final ForumStatus forumStatus;

    public UserInfoLoader(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
    }

    /**
     * The list is untyped: only UserBean items are filled and returned, and other items are
     * skipped. Beans are changed in place, so the caller's own objects carry the new values. An
     * empty list still yields onLoaded with an empty list.
     */
    public void fetchUserInfo(final ArrayList users, final Callback callback) {
        Observable.create(new Observable.OnSubscribe<List<UserBean>>() {
            @Override
            public void call(Subscriber<? super List<UserBean>> subscriber) {
                ArrayList<UserBean> result = new ArrayList<>();
                // Requests run one after another on a single io thread, so ten users mean ten
                // consecutive round trips before anything is delivered.
                for (Object item : users) {
                    if (item instanceof UserBean) {
                        fillProfile((UserBean) item);
                        result.add((UserBean) item);
                    }
                }
                // A user whose request failed is still in the result, just with its old values.
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<UserBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An empty list is passed rather than the users filled so far.
                        callback.onError(new ArrayList<UserBean>());
                    }

                    @Override
                    public void onNext(List<UserBean> result) {
                        callback.onLoaded(result);
                    }
                });
    }

    /**
     * Runs on the io thread, which is why the blocking callSync is allowed here.
     */
    private void fillProfile(final UserBean user) {
        String name = user.getForumUsername();
        // With no forum username no request is made, and the bean is returned unchanged.
        if (StringUtils.isEmpty(name)) {
            return;
        }
        ArrayList<Object> params = new ArrayList<>();
        try {
            // The name travels as UTF-8 bytes; the platform's default encoding is only a fallback.
            params.add(name.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            params.add(name.getBytes());
        }
        new TapatalkEngine(new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse response) {
                // A failed call or a reply that is not a map leaves the bean exactly as it was.
                if (!response.isSuccess() || !(response.getResponse() instanceof HashMap)) {
                    return;
                }
                MapConfigReader reader = new MapConfigReader((HashMap) response.getResponse());
                // Empty avatar or display name values don't overwrite existing ones.
                String avatar = reader.getString("icon_url", "");
                if (!StringUtils.isEmpty(avatar)) {
                    user.setForumAvatarUrl(avatar);
                }
                String displayName = reader.getString("display_name", "");
                if (!StringUtils.isEmpty(displayName)) {
                    user.setForumUserDisplayName(displayName);
                }
                // Unlike the name and avatar, the online state is always written, false when the
                // reply lacks is_online.
                user.setOnline(reader.getBoolean("is_online", false));
            }
        }, forumStatus, activity, null).callSync("get_user_info", params);
    }
}
