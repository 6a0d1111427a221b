/*
 * Wraps the forum engine's remove_avatar call in an RxJava Observable that emits whether the
 * server reported success. One shared instance is kept, and every getInstance call swaps in the
 * caller's Activity, which the engine built at subscription time then uses. The engine's reply
 * reaches the emitter through EngineResponseCallback, and the map step turns that reply into a
 * Boolean.
 */
package com.syledor.tapatalkpro.api;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class AvatarRemover {
    private static AvatarRemover instance;
    private Activity activity = null;

    static {
        UUID.randomUUID().toString();
    }

    private AvatarRemover(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates the shared instance on first use; later calls only replace its Activity, so a
     * removeAvatar subscribed afterwards builds its engine with the newest Activity rather than
     * the first one.
     */
    public static AvatarRemover getInstance(Activity activity) {
        if (instance == null) {
            instance = new AvatarRemover(activity);
        } else {
            instance.activity = activity;
        }

        return instance;
    }

    public Observable<Boolean> removeAvatar(final ForumStatus forumStatus) {
        return Observable.create(new Action1<Emitter<EngineResponse>>() {
            @Override
            public void call(Emitter<EngineResponse> emitter) {
                // Runs once per subscription, so every subscriber starts its own remote call; the
                // current user's id from forumStatus is the only parameter sent.
                TapatalkEngine engine = new TapatalkEngine(new EngineResponseCallback(emitter), forumStatus,
                        activity, null);
                ArrayList<Object> params = new ArrayList<Object>();
                params.add(forumStatus.getUserId());
                engine.call("remove_avatar", params);
            }
        }, Emitter.BackpressureMode.BUFFER).map(new Func1<EngineResponse, Boolean>() {
            @Override
            public Boolean call(EngineResponse enE) {
                // A null or unsuccessful reply maps to false; on success the "result" entry of the
                // reply map is returned as it is, so a reply without that key emits null.
                if (enE != null && enE.isSuccess()) {
                    return (Boolean)((HashMap<String, Object>) enE.getResponse()).get("result");
                }
                return false;
            }
        });
    }

}
