/*
 * Rx action that, given an Emitter, posts a password update request made of the app's default
 * request parameters plus the caller's params. The response goes to PasswordChangeHandler, which
 * also receives the emitter.
 */
package com.syledor.tapatalkpro.api;

import base.util.text.helper.StringHelper;

import com.syledor.tools.json.NetworkClient;

import java.util.HashMap;

import rx.Emitter;
import rx.functions.Action1;

class PasswordUpdateAction implements Action1 {
    final AccountUpdater owner;
    final HashMap params;

    PasswordUpdateAction(AccountUpdater accountUpdater, HashMap params) {
        owner = accountUpdater;
        this.params = params;
    }

    @Override
    public void call(Object object) {
        Emitter emitter = (Emitter) object;
        final NetworkClient networkClient = new NetworkClient(owner.context);
        final HashMap allParams =
                StringHelper.getRequestParams(owner.context);
        // The caller's params are merged last, so they replace any default parameter with the same
        // key.
        allParams.putAll(this.params);
        networkClient.post("https://apis.forumapp.example/api/user/password/update", allParams, new PasswordChangeHandler(this, emitter));
    }
}
