/*
 * Binds the signed-in account to a forum in two chained steps. bind uses DirectorySearchAction to
 * fetch a forum token with refresh on, moves to the io scheduler, and flatMaps the token into
 * bindWithToken, which calls the user_bind_ttid engine method. Each step emits one value and
 * completes, or errors with a TkRxException, so the result either emits true once or fails. A
 * successful bind also marks the forum status as bound.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserBindService {
    Context context;

    public UserBindService(Context context){
        this.context = context;
    }

    public Observable<Boolean> bind(final ForumStatus fs){
        int id = fs.getId();
        // BUFFER backpressure holds the single token until the subscriber requests it.
        return Observable.create(new DirectorySearchAction(this, id, true), Emitter.BackpressureMode.BUFFER)
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(String s) {
                        return bindWithToken(fs, s);
                    }
                });
    }

    private Observable<Boolean> bindWithToken(final ForumStatus status, final String token) {
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(final Emitter<Boolean> emitter) {
                // Checked inside the emitter, so a missing context or status becomes a stream
                // error rather than being thrown.
                if(context == null || status == null){
                    emitter.onError(new TkRxException("Context or Fs is empty!"));
                    return;
                }
                ArrayList<String> paramList = new ArrayList<>();
                paramList.add(token);
                UserSession userSession = UserSession.getInstance();
                // Joins forum id, user id and session token with pipes before encoding. For forum
                // 12, user 34 and token t, it is 12|34|t.
                String param = String.valueOf(status.getId()) + "|" + userSession.getUserId() + "|" + userSession.getToken();
                paramList.add(StringUtils.encode(param));
                new TapatalkEngine(new AbstractEngineCallback() {
                    @Override
                    public void onResponse(EngineResponse response) {
                        if(!response.isSuccess()){
                            emitter.onError(new TkRxException(response));
                        } else {
                            // The flag is set before emitting, so subscribers see the bound status
                            // by the time true arrives.
                            status.setTtgBindUser(true);
                            emitter.onNext(true);
                            emitter.onCompleted();
                        }
                    }
                }, status, context, null).execute("user_bind_ttid", paramList);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }
}
